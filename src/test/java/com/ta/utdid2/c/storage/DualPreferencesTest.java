package com.ta.utdid2.c.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.quavoto.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class DualPreferencesTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = ctx.getSharedPreferences("p", 0);

    @Before
    public void mount() {
        // Each test starts with external storage mounted so the file copy can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static FilePrefs file() {
        // Uses the same folder "ut" and name "p" as the DualPreferences below.
        return new FileStore(Environment.getExternalStorageDirectory() + "/ut").open("p", 0);
    }

    /** Seeds both sides with a stamp and a value, opens DualPreferences, returns the preferences' value. */
    private String sync(boolean primary, String stamp, long prefsTime, long fileTime) {
        sp.edit().clear().putLong(stamp, prefsTime).putString("k", "prefs").commit();
        file().edit().clear().putLong(stamp, fileTime).putString("k", "file").commit();
        // The constructor does the sync, and afterwards both copies must hold the same value.
        new DualPreferences(ctx, "ut", "p", true, primary);
        assertEquals(sp.getString("k", null), file().getString("k", null));
        return sp.getString("k", null);
    }

    /** A value put and committed is kept in both copies; getString falls back to the file. */
    @Test
    public void valuesAreMirroredAndGetStringFallsBackToFile() {
        DualPreferences dp = new DualPreferences(ctx, "ut", "p", true, false);
        dp.putString("k", "v");
        dp.commit();
        assertEquals("v", sp.getString("k", null));
        assertEquals("v", file().getString("k", null));
        // Removed from the preferences only, so the read below must come from the file.
        sp.edit().remove("k").commit();
        assertEquals("v", dp.getString("k"));
    }

    /** The newer copy by "t" stamps wins: file into preferences, or preferences out to the file. */
    @Test
    public void newerCopyWinsByTStamps() {
        // The file stamp of 200 beats 100, and a preferences stamp of 300 beats 200.
        assertEquals("file", sync(false, "t", 100, 200));
        assertEquals("prefs", sync(false, "t", 300, 200));
    }

    /** Primary mode: the copy that has a "t2" stamp fills the side that has none, also when storage mounts later. */
    @Test
    public void primaryModeStampedCopyFillsTheUnstampedSide() {
        // A stamp of 0 counts as no stamp here.
        assertEquals("file", sync(true, "t2", 0, 200));
        assertEquals("prefs", sync(true, "t2", 300, 0));
        sp.edit().clear().commit();
        file().edit().clear().commit();
        // While storage is unmounted the file copy cannot be written. The commit after mounting
        // must still bring the value there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DualPreferences dp = new DualPreferences(ctx, "ut", "p", true, true);
        dp.putString("k", "v");
        dp.commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dp.commit();
        assertEquals("v", sp.getString("k", null));
        assertEquals("v", file().getString("k", null));
    }
}
