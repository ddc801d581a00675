/*
 * Base activity that opens each subclass window full screen with no title bar and provides a
 * network check helper. checkNetwork returns true when a connection exists. Otherwise it shows a
 * confirm dialog that can launch a Wi-Fi settings activity by explicit package and class name. It
 * returns false at once, without waiting for the user's choice.
 */
package tv.galnotec.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import tv.galnotec.DialogUtils;
import tv.galnotec.Utils;

public class BaseActivity extends Activity {
	private final String NETWORK_PACKAGENAME = "tv.galnotec.setting";
	private final String NETWORK_CLASSNAME = "tv.galnotec.setting.wifi.WiFiActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses must call
		// setContentView after super.onCreate; failures are only printed.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN
									| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
							WindowManager.LayoutParams.FLAG_FULLSCREEN
									| WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);/* 全屏 */
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	protected boolean checkNetwork(final boolean closeActivity) {
		if (!Utils.checkNetwork(this)) {
			WoboDialogInterface dlg = DialogUtils.confirm(this, "提示",
					"网络连接失败，现在就进行网络设置？", "确定", "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intent = new Intent();
								intent.setPackage(NETWORK_PACKAGENAME);
								intent.setClassName(NETWORK_PACKAGENAME,
										NETWORK_CLASSNAME);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();

							if (closeActivity)
								finish();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (closeActivity)
								finish();
						}
					});

			// The dialog can be closed only through its buttons; both dismiss it and finish the
			// activity when closeActivity is true.
			dlg.setCancelable(false);
			return false;
		}

		return true;
	}
	
	
}
