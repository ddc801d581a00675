// Stand-in for the platform's hidden IPackageInstallObserver, which API 35 (android-all 15) no
// longer has: the callback interface and its Binder stub.
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
	void packageInstalled(String packageName, int returnCode) throws RemoteException;

	/**
	 * Lacks AIDL's onTransact, so remote calls never reach packageInstalled.
	 */
	public static abstract class Stub extends Binder implements IPackageInstallObserver {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
