/*
 * Relays the install callback's return code to a Handler as message 1000 in arg1, logging it
 * first; the package name is not passed on, and a null handler drops the result.
 */
package tv.galnotec.content;

import android.content.pm.IPackageInstallObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class PackageInstallObserver extends IPackageInstallObserver.Stub {

	private Handler mHandler;

	public PackageInstallObserver(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void packageInstalled(String packageName, int returnCode) {
		Log.v("returnCode", "" + returnCode);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(1000);
			msg.arg1 = returnCode;
			mHandler.sendMessage(msg);
		}
	}

}
