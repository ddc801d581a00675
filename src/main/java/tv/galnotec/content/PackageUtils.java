package tv.galnotec.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

/**
 * 应用安装
 */
public class PackageUtils {

	/**
	 * Opens the system package installer on the APK at filePath. The handler and package name
	 * are not used: the installer reports nothing back.
	 */
	public static void installApp(Context context, Handler handler, String packageName, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
