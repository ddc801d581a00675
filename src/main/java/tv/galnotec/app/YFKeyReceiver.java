/*
 * An abstract broadcast receiver base that holds the action, extra key and code values of the
 * control broadcast; subclasses supply onReceive. A static helper asks a content provider whether
 * child lock is on.
 */
package tv.galnotec.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class YFKeyReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.yf.intent.action.control".intern();
	public static final String KEYCODE = "control".intern();
	public static final String KEYCODE_SHOW_APPS = "1".intern();
	public static final String KEYCODE_DISPLAY = "2".intern();
	public static final String KEYCODE_START_LIVE = "3".intern();
	public static final String KEYCODE_RESERVED_1 = "4".intern();
	public static final String KEYCODE_RESERVED_2 = "5".intern();
	public static final String KEYCODE_RESERVED_3 = "6".intern();
	public static final String KEYCODE_RESERVED_4 = "7".intern();

	/** 获取当前是否处于儿童锁定模式 **/
	public static boolean isChildrenLocked(Context context) {
		boolean isLock = false;
		Uri contentUri = Uri.parse("content://com.brinorix.tvbox.plugin.VideoContentProvider/IsLock");
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Each row overwrites the result, so the last row decides: a lock value of 1 means
				// locked. A null cursor or an empty result gives false.
				while (cursor.moveToNext()) {
					int lock = cursor.getInt(cursor.getColumnIndex("lock"));
					isLock = lock == 1;
				}
			}
			cursor.close();
		}
		return isLock;
	}
}
