// Stand-in for the box vendor's display API (android.view.DisplayManager), which only the box
// firmware has. The display area of each screen is kept in this process, 100 percent until set.
package android.view;

import java.util.HashMap;
import java.util.Map;

public class DisplayManager {
	// Shared by all instances, as the firmware keeps one setting per screen.
	private static final Map<Integer, Integer> sAreaPercent = new HashMap<Integer, Integer>();

	public DisplayManager() {
	}

	public int getDisplayAreaPercent(int screen) {
		synchronized (sAreaPercent) {
			Integer percent = sAreaPercent.get(screen);
			return percent == null ? 100 : percent;
		}
	}

	public void setDisplayAreaPercent(int screen, int percent) {
		synchronized (sAreaPercent) {
			sAreaPercent.put(screen, percent);
		}
	}
}
