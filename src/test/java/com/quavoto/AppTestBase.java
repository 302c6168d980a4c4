/*
 * Gives every test fresh plug-in statics and a fresh local HTTP server before it runs, and stops
 * the server afterwards. The server dispatches on the request path, records posted bodies in the
 * public lists and answers with whatever the test has set in the reply fields at that moment.
 * Tests set those fields before triggering plug-in work, then use launch, idle and await to drive
 * the main looper until the plug-in's callbacks have run. Because the port is fixed, two tests
 * cannot serve at once in one JVM.
 */
package com.quavoto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavoto.crazyMachine.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: clears the plug-in's static state before each test, and serves
 * the game server's urls of apk_info.cnf (127.0.0.1:18080) from what the test puts in configReply,
 * loginReply and the recorded requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Body of the /config answer; null answers 500. */
    protected volatile String configReply;
    /** Body of the /login answer; null answers 500. */
    protected volatile String loginReply = "{\"code\":0,\"data\":{\"uid\":\"42\",\"regTime\":\"2026-12-01\"}}";
    /** Bodies posted to /login and /log, in order. */
    protected final List<JSONObject> loginRequests = new CopyOnWriteArrayList<>();
    protected final List<JSONObject> logEvents = new CopyOnWriteArrayList<>();
    private HttpServer mServer;

    @Before
    public void resetAndServe() throws Exception {
        // Statics are reset before the server starts, so a test begins from known state even when
        // the previous one failed halfway.
        resetStatics();
        // A backlog of 0 lets the system pick its default; if the port is still bound, create
        // throws and the test fails in setup.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        // One handler on "/" receives every path; paths other than the three known ones keep reply
        // null and get a 500.
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JSONObject body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                // An empty or non-JSON body falls back to an empty object, so recording a request
                // never fails.
                body = new JSONObject(buf.toString(StandardCharsets.UTF_8));
            } catch (Exception e) {
                body = new JSONObject();
            }
            String reply = null;
            if (path.equals("/config")) {
                reply = configReply;
            } else if (path.equals("/login")) {
                // The request is recorded before the reply is chosen, so it is kept even when
                // loginReply is null and the answer is 500.
                loginRequests.add(body);
                reply = loginReply;
            } else if (path.equals("/log")) {
                logEvents.add(body);
                reply = "{\"code\":0}";
            }
            byte[] data = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; e.g. configReply "" gives status
            // 200 with no body, and null gives 500 with no body.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, data.length == 0 ? -1 : data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // Stop with no delay, so in-flight exchanges are cut off and the port is free for the next
        // test.
        mServer.stop(0);
    }

    /** Launches the game screen as Android does: created, started, resumed and visible. */
    protected static ActivityController<UnityPlayerActivity> launch() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** Runs what is due on the main looper, then moves its clock on by the given seconds. */
    protected static void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Idles the main looper until the condition holds, for at most 10 s of real time. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked first, so an already true condition returns at once;
            // otherwise an AssertionError fails the test once the deadline passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads and the server thread time to progress between
            // idles.
            Thread.sleep(10);
        }
    }

    /** The plug-in keeps its state in static fields, which live on across Robolectric tests. */
    private static void resetStatics() throws Exception {
        // Every named class and field must exist; otherwise Class.forName or getDeclaredField
        // throws and every test fails in setup.
        clear("com.quavoto.plugins.PluginControlDataCenter", "mFilterRate", "mProductsConfig", "mControlItemsByType", "mPosControlItems");
        clear("com.quavoto.plugins.LastCacheGetter", "mFilterRate", "mProductsConfig", "mControlItemsByType", "mPosControlItems");
        clear("com.quavoto.plugins.ModuleLoader", "loaderPool");
        clear("com.quavoto.plugins.PluginStatusControl", "mPlayStatus");
        clear("com.quavoto.plugins.module.products.Module", "dataMap");
        clear("com.quavoto.plugins.PluginAPI", "channelList");
        clear("com.quavoto.plugin.func.ParamControlManager", "controlParams");
        set("com.quavoto.plugins.PluginStatusControl", "mLastVideoConvertToScreenAdTime", 0L);
        set("com.quavoto.module.products.QihooModule", "_instance", null);
        set("com.quavoto.plugins.module.BannerUtil", "mContainer", null);
        set("com.quavoto.plugins.module.BannerUtil", "mCurrentDisplayItem", null);
        set("com.quavoto.plugins.module.NativeUtil", "mNativeRoot", null);
        set("com.quavoto.plugins.module.NativeUtil", "mCloseCB", null);
        set("com.quavoto.plugin.helper.AppConfig", "mContext", null);
        set("com.quavoto.plugin.helper.AppConfig", "isSendAdLog", true);
        set("com.quavoto.plugin.helper.AppConfig", "isDebugModel", false);
        set("com.quavoto.plugin.helper.Tools", "mGameInfo", null);
        set("com.quavoto.plugin.helper.GlobalHandler", "mInstance", null);
        set("com.ak.torch.plcsjsdk.CSJConfig", "initialized", false);
        ((AtomicBoolean) field("com.quavoto.plugin.func.UserManager", "mLoginFlag").get(null)).set(false);
    }

    private static Field field(String className, String name) throws Exception {
        // getDeclaredField finds private fields of this class only, not inherited ones;
        // setAccessible opens them to reflection.
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void clear(String className, String... names) throws Exception {
        for (String name : names) {
            Object value = field(className, name).get(null);
            // A field value that is not a Map is cast to Collection, so each named field must hold
            // one of the two; a null value throws.
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
    }

    private static void set(String className, String name, Object value) throws Exception {
        // Passing null as the target reads or writes the static field; a boxed value such as 0L is
        // unboxed into a primitive long field.
        field(className, name).set(null, value);
    }
}
