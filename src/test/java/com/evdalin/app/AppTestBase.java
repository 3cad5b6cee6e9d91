package com.evdalin.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evdalin.app.api.ApiClient;
import com.evdalin.app.api.auth.AuthClient_;
import com.evdalin.app.utils.SharedPreferencesUtil;
import com.evdalin.stub.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test class talks to its own API stand-in, started from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String SEED_PHONE = "13800000000", SEED_PASSWORD = "123456";

    static ApiServer server;
    static String api;
    static final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    static int phones;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(0, "stubs/server/data.txt", new PrintStream(sms, true, "UTF-8"));
        server.start();
        api = "http://127.0.0.1:" + server.port() + "/api";
        System.setProperty(ApiClient.ROOT_URL_PROPERTY, api);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @org.junit.After
    public void online() throws Exception {
        offline(false);
    }

    /** Points the app at a port nobody listens on, or back at the stand-in. */
    static void offline(boolean off) throws Exception {
        int port;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty(ApiClient.ROOT_URL_PROPERTY, off ? "http://127.0.0.1:" + port + "/api" : api);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Takes the step with the stand-in out of reach, until the app shows a toast for it. */
    static void offlineUntilToast(Step step) throws Exception {
        offline(true);
        ShadowToast.reset();
        step.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        offline(false);
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, or fails after 15 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last captcha the stand-in printed for that phone. */
    static String captcha(String mobile) {
        Matcher m = Pattern.compile("SMS to " + mobile + ": captcha (\\d+)")
                .matcher(new String(sms.toByteArray(), StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Registers a new phone on the stand-in with password "pass1" and logs it in. */
    static String newUser() {
        String mobile = "1390000" + (1000 + ++phones);
        AuthClient_ auth = AuthClient_.getInstance_(app());
        auth.captcha(mobile, "1");
        auth.getRegister(mobile, "pass1", captcha(mobile));
        login(mobile, "pass1");
        return mobile;
    }

    static void login(String mobile, String password) {
        SharedPreferencesUtil.saveToken(app(), AuthClient_.getInstance_(app()).login(mobile, password).getData().getToken());
        SharedPreferencesUtil.saveUserAccess(app(), mobile, password);
    }

    /**
     * The device's media provider, which Android asks to scan a file:// camera output of an app
     * targeting SDK 22; it answers with the file's own URI, which the camera then writes.
     */
    public static class MediaProvider extends android.content.ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(android.net.Uri uri) {
            return null;
        }

        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static void cameraHost() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Object field(Object object, String name) throws Exception {
        java.lang.reflect.Field field = object.getClass().getSuperclass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Each view of the ids, clicked in turn, starts the screen at the same place. */
    static void assertOpens(Activity activity, int[] ids, Class<?>... screens) {
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            org.junit.Assert.assertEquals(screens[i].getName(), started());
        }
    }

    /** The class name of the next activity started from the app. */
    static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
