package com.quavoto.crazyMachine;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void launchShowsTheUnityPlayer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
    }
}
