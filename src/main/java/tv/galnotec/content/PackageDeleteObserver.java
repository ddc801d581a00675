/*
 * Relays package-removal callbacks to a Handler as message 1003; with a null handler nothing is
 * sent.
 */
package tv.galnotec.content;

import android.content.pm.IPackageDeleteObserver;
import android.os.Handler;
import android.os.Message;

public class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
	
	private Handler mHandler;

	public PackageDeleteObserver(Handler handler) {
		mHandler = handler;
	}
	
	public void packageDeleted(boolean succeeded) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(1003);
			// The boolean outcome becomes 1004 or 1005 here, while the other overload puts the raw
			// return code in arg1 and the package name in obj.
			msg.arg1 = succeeded ? 1004 : 1005;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void packageDeleted(String packageName, int returnCode) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(1003);
			msg.arg1 = returnCode;
			msg.obj = packageName;
			mHandler.sendMessage(msg);
		}
	}

}
