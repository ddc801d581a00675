/*
 * Shows short messages with a custom layout placed near the bottom of the screen. The layout is
 * inflated once per instance and reused by every show call, which only swaps its text.
 */
package tv.galnotec;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast {
	
	private Context context;
	private View toastRoot;
	private TextView message;

	public MyToast(Context context) {
		this.context = context;
		toastRoot = LayoutInflater.from(context).inflate(R.layout.toast, null);
		message = (TextView)toastRoot.findViewById(R.id.message);
	}
	
	public void show(String text) {
		show(text, Toast.LENGTH_SHORT);
	}
	
	public void show(String text, int duration) {
		// Every toast from this instance shares one view, so a new call changes the text of any
		// toast still on screen.
		message.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 30);
		toast.setDuration(duration);
		toast.setView(toastRoot);
		toast.show();
	}
	
}
