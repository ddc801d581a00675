package tv.galnotec.app;

import android.content.DialogInterface;

/**
 * The dialog calls that callers rely on: title, message and named buttons with listeners, plus
 * show, cancel and key handling.
 */
public interface WoboDialogInterface extends DialogInterface {

	void setTitle(String title);

	void setMsg(String message);

	void addButton(String name, OnClickListener listener);

	void setCancelable(boolean cancelable);

	public abstract void show();

	boolean isShowing();

	void setOnKeyListener(OnKeyListener listener);

}
