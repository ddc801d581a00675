/*
 * Checks that handleLock asks a content provider, registered under the plugin's authority, for a
 * lock flag. When the flag is 1 it starts, in a new task, the activity whose package and class the
 * same provider names, and isChildrenLocked reports true. When the flag is 0 it starts nothing and
 * the lock reads false. The static lock field is shared by the test and the provider, so it must
 * be set before each handleLock call.
 */
package tv.galnotec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.galnotec.app.YFKeyReceiver;

@RunWith(RobolectricTestRunner.class)
public class ChildLockTest {
	/**
	 * Read by PluginProvider on every query, so the flag can change between handleLock calls
	 * without re-registering the provider.
	 */
	static int lock;

	/** The plugin app's provider, as the box has it: IsLock, PkgName and ClsName. */
	public static class PluginProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The last path segment picks the answer: IsLock comes back in a column named lock
			// holding the current flag, and PkgName is answered with the package name. Any other
			// segment gets the activity class name, since the else branch makes no check.
			String name = uri.getLastPathSegment();
			MatrixCursor c = new MatrixCursor(new String[] { "IsLock".equals(name) ? "lock" : name });
			c.addRow(new Object[] { "IsLock".equals(name) ? (Object) lock
					: "PkgName".equals(name) ? "com.box.lock" : "com.box.lock.LockActivity" });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void lockOnStartsTheLockScreenLockOffStartsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		// The provider must be registered under this authority before handleLock runs, because
		// that is the authority the lock state is read from.
		Robolectric.setupContentProvider(PluginProvider.class, "com.brinorix.tvbox.plugin.VideoContentProvider");

		lock = 1;
		AppUtils.handleLock(app);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.box.lock", started.getComponent().getPackageName());
		assertEquals("com.box.lock.LockActivity", started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(YFKeyReceiver.isChildrenLocked(app));

		lock = 0;
		AppUtils.handleLock(app);
		// Null also shows that the earlier getNextStartedActivity call consumed the activity
		// started while the lock was on.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(YFKeyReceiver.isChildrenLocked(app));
	}
}
