package com.ak.torch.plcsjsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ak.torch.shell.TorchAd;
import com.quavoto.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CSJConfigTest extends AppTestBase {
    /** TorchAd start configures the ad manager with the app id and package, then marks it initialized. */
    @Test
    public void torchAdStartConfiguresAdManager() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TorchAd.initSdk(app, "5001", true, true);
        // Polls instead of checking once because the flag may be set on a later turn of the main
        // looper or on another thread. Fails after 10 s.
        await(() -> CSJConfig.initialized);
        // AppTestBase resets CSJConfig.initialized before each test, so a true flag comes from
        // this start.
        assertEquals("5001", CSJConfig.getAdManager().getAppId());
        assertEquals(app.getPackageName(), CSJConfig.getAdManager().getName());
    }
}
