/*
 * Shows messages in a custom toast layout near the bottom of the screen. The layout is inflated
 * once per WoboToast and reused as the view of each new Toast.
 */
package tv.galnotec.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.galnotec.R;

public class WoboToast {
	private Context context;
	private View toastRoot;
	private TextView message;

	public WoboToast(Context context) {
		this.context = context;
		toastRoot = LayoutInflater.from(context).inflate(R.layout.toast, null);
		message = (TextView) toastRoot.findViewById(R.id.message);
	}

	public void show(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public void show(String text, int duration) {
		// The shared TextView is updated before every show.
		message.setText(text);

		Toast toast = new Toast(context);
		// Offset 30 pixels up from the bottom edge.
		toast.setGravity(Gravity.BOTTOM, 0, 30);
		toast.setDuration(duration);
		toast.setView(toastRoot);
		toast.show();
	}
}
