/*
 * Exercises Tools, DataFileUtil, SpUtils and PropertyHelper against a Robolectric application.
 * DataFileUtil values are expected in two files: user_files in the app files directory, and
 * tomato/<package>/user_files on external storage. Reads fall back from the first file to the
 * second. reset clears private static caches by reflection, so a later call has to rebuild its
 * value from storage.
 */
package com.quavoto.plugin.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.quavoto.AppTestBase;
import com.quavoto.plugin.item.GameInfo;
import com.quavoto.plugin.item.PhoneInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

public class HelpersTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final File internal = new File(ctx.getFilesDir(), "user_files");
    private final File external = new File(Environment.getExternalStorageDirectory(),
            "tomato/" + ctx.getPackageName() + "/user_files");

    /**
     * Nulls a static field of a helper class in this package by name. A non-static field would
     * make set throw, because no instance is passed.
     */
    private static void reset(String cls, String name) throws Exception {
        Field f = Class.forName("com.quavoto.plugin.helper." + cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Device id kept across restarts, phone and game info, screen direction, ids. */
    @Test
    public void deviceAndGameInfo() throws Exception {
        String id = Tools.createUserIdentifier();
        // 36 characters, the length of a hyphenated UUID string.
        assertEquals(36, id.length());
        // With both caches cleared, the second call must read the id back from storage, as it
        // would after a restart.
        reset("AppConfig", "mContext");
        reset("Tools", "mGameInfo");
        assertEquals(id, Tools.createUserIdentifier());
        PhoneInfo pi = Tools.readPhoneInfo();
        assertEquals(id, pi.uuid);
        assertEquals(Build.MODEL, pi.device);
        assertEquals(Locale.getDefault().getLanguage(), pi.language);
        GameInfo gi = Tools.readGameInfo();
        assertEquals(1001, gi.appId);
        assertEquals("360", gi.channelId);
        assertEquals(1, gi.versionCode);
        assertEquals("1.0", gi.versionName);
        // Direction 1 is expected under the default qualifiers and 0 after switching to land.
        assertEquals(1, Tools.getScreenDirect());
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(0, Tools.getScreenDirect());
        assertEquals(0, Tools.getId(ctx, "no_such_view"));
        // content gives 0 as well, so the lookup does not find framework ids such as
        // android.R.id.content.
        assertEquals(0, Tools.getId(ctx, "content"));
        assertEquals(0, Tools.getLayout(ctx, "no_such_layout"));
    }

    /** Values kept in both files, preferences and config keys with defaults. */
    @Test
    public void storageHelpersKeepValues() {
        DataFileUtil.saveToFile("k", "v");
        DataFileUtil.saveToFile("k2", "w");
        // A single save must create both copies.
        assertTrue(internal.exists() && external.exists());
        assertEquals("v", DataFileUtil.readFromFile("k", "d"));
        assertEquals("w", DataFileUtil.readFromFile("k2", "d"));
        // A key that was never saved returns the caller's default.
        assertEquals("d", DataFileUtil.readFromFile("none", "d"));
        assertEquals(7, SpUtils.getIntFromSp("n", 7));
        SpUtils.setIntToSp("n", 3);
        SpUtils.setStringToSp("s", "x");
        assertEquals(3, SpUtils.getIntFromSp("n", 7));
        assertEquals("x", SpUtils.getStringFromSp("s", "y"));
        // A null context still yields channelId, so readConfig does not need a context for this
        // key.
        assertEquals("360", PropertyHelper.readConfig(null, "channelId", "0"));
        assertEquals("on", PropertyHelper.readConfig(ctx, "auto_tips", "off"));
        assertEquals("z", PropertyHelper.readConfig(ctx, "no_key", "z"));
    }

    /** The external copy answers when the internal one is gone; neither gives the default. */
    @Test
    public void externalCopyAnswersWhenInternalIsGone() {
        DataFileUtil.saveToFile("k", "v");
        // Removing the internal copy forces the next read to use the external one.
        assertTrue(internal.delete());
        assertEquals("v", DataFileUtil.readFromFile("k", "d"));
        assertTrue(external.delete());
        assertEquals("d", DataFileUtil.readFromFile("k", "d"));
    }
}
