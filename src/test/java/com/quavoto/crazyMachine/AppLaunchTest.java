/*
 * Launches the app under Robolectric and checks the startup chain: MyApplication is the
 * application, it logs initInApplication first, and the activity's mUnityPlayer is the first child
 * of the content view.
 */
package com.quavoto.crazyMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.quavoto.AppTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppLaunchTest extends AppTestBase {
    @Test
    public void launchShowsTheUnityPlayer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Because of get(0), this must be the first message under the tag, so any earlier log line
        // with that tag fails the test.
        assertEquals("initInApplication: " + RuntimeEnvironment.getApplication(),
                ShadowLog.getLogsForTag("QihooGameCenter").get(0).msg);
        UnityPlayerActivity activity = launch().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
    }
}
