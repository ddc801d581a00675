/*
 * Offers shortcuts for the app's modal dialogs. The short alert and confirm overloads fill in a
 * default title, button labels and width, then hand off to the full overloads. Those create a
 * WoboDialog through createDialog, add buttons in order (confirm first, cancel second) and show it
 * before returning it, so callers get a dialog already on screen.
 */
package tv.galnotec;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import tv.galnotec.app.WoboDialog;
import tv.galnotec.app.WoboDialogInterface;
import tv.galnotec.view.WoboToast;

/**
 * 对话框辅助工具类
 * @ClassName: DialogUtils 
 */
public class DialogUtils {
	//弹出框的宽度
	private static final int DIALOG_WIDTH = 360;
	
	/**
	 * 
	 * @Title: alert
	 * @param context
	 * @param msg
	 * @return WoboDialogInterface
	 */
	public static WoboDialogInterface alert(Context context, String msg) {
		// The default listener only dismisses the dialog.
		return alert(context, "提示", msg, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	public static WoboDialogInterface alert(Context context, String msg,
			DialogInterface.OnClickListener listener1) {
		return alert(context, "提示", msg, "确定", listener1);
	}

	public static WoboDialogInterface alert(Context context, String title,
			String msg, String btnText1, DialogInterface.OnClickListener listener1) {
		return alert(context, title, msg, btnText1, listener1, DIALOG_WIDTH);
	}

	public static WoboDialogInterface alert(Context context, String title,
			String msg, String btnText1, DialogInterface.OnClickListener listener1, int dialogWidth) {
		// A height of 0 is passed for every dialog here, leaving the height decision to
		// WoboDialog.
		WoboDialogInterface dialog = createDialog(context, dialogWidth, 0);
		dialog.setTitle(title);
		dialog.setMsg(msg);
		dialog.addButton(btnText1, listener1);
		dialog.show();
		return dialog;
	}

	// confirm
	public static WoboDialogInterface confirm(Context context, String msg,
			DialogInterface.OnClickListener listener1) {
		// No listener is supplied for the cancel button.
		return confirm(context, msg, listener1, null);
	}

	public static WoboDialogInterface confirm(Context context, String msg,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		return confirm(context, "提示", msg, "确定", "取消", listener1, listener2);
	}

	public static WoboDialogInterface confirm(Context context, String msg,
			String btnText1, String btnText2, DialogInterface.OnClickListener listener1,
			DialogInterface.OnClickListener listener2) {
		return confirm(context, "提示", msg, btnText1, btnText2, listener1, listener2);
	}

	public static WoboDialogInterface confirm(Context context, String title,
			String msg, String btnText1, String btnText2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		return confirm(context, title, msg, btnText1, btnText2, listener1, listener2, DIALOG_WIDTH);
	}

	public static WoboDialogInterface confirm(Context context, String title,
			String msg, String btnText1, String btnText2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2, int dialogWidth) {
		WoboDialogInterface dialog = createDialog(context, dialogWidth, 0);
		dialog.setTitle(title);
		dialog.setMsg(msg);
		dialog.addButton(btnText1, listener1);
		// Buttons are added in call order, so the confirm button always comes before the cancel
		// button.
		dialog.addButton(btnText2, listener2);
		dialog.show();
		return dialog;
	}
	
	//about
	public static WoboDialogInterface about(final Context context, String title) {
		// The message holds only the app's own version name, preceded by a line break.
		String msg = "\r\n版本："
				+ Utils.getVersionName(context);
		WoboDialogInterface dialog = createDialog(context, DIALOG_WIDTH, 0);
		dialog.setTitle(title);
		dialog.setMsg(msg);
		dialog.addButton("检查更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// An empty version name is taken to mean the first update app is missing, so the
				// second update app is launched instead.
				String versionName = Utils.getVersionName(context,"com.yf.tvboxotaupdate");
				try {
						if (!"".equals(versionName)) {
							Intent intent  = new Intent();
							intent.setClassName("com.yf.tvboxotaupdate", "com.yf.tvboxotaupdate.MainActivityUnite");
							context.startActivity(intent);
						}else {
							Intent intent  = new Intent();
							intent.setClassName("com.brinorix.tvboxupdate", "com.brinorix.tvboxupdate.UpgradeActivity");
							context.startActivity(intent);
						}
				} catch (ActivityNotFoundException e) {
					// If the chosen activity cannot be started, a toast is shown instead of a
					// crash.
					new WoboToast(context).show("未安装升级程序");
				}
			}
		});

		// The close button gets a null listener, so its behavior is left entirely to WoboDialog.
		dialog.addButton("关闭", null);
		dialog.show();
		return dialog;
	}
	
	public static WoboDialogInterface createDialog(Context context, int width, int height) {
		return new WoboDialog(context, width, height);
	}
	
}
