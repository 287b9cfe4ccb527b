package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.QUAVORIO.hitra1ka.System.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import surveyserver.SurveyServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would, against the stand-in survey server started in-process on
 * stubs/server/data.json (user ana, survey 1 with answers, vote 12, empty survey 17, marko's 19).
 * Background tasks run as soon as they are started; settle() then delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final File SEED = new File("stubs/server/data.json");
    protected SurveyServer server;
    private HttpServer replies;

    @Before
    public void startServer() throws Exception {
        server = new SurveyServer(SEED, "0");
        server.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
        if (replies != null) replies.stop(0);
    }

    /** Restarts the server on another data file or newest app version. */
    protected void serve(File data, String version) throws Exception {
        server.stop();
        server = new SurveyServer(data, version);
        server.start();
    }

    /** Puts in place of the survey server one that answers every request with body, as a faulty server would. */
    protected void reply(String body) throws Exception {
        server.stop();
        replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        replies.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        replies.start();
    }

    /**
     * A pull on a list: Robolectric draws nothing, so the spinner's animation never ends to call
     * the layout's refresh listener; it is called here as that animation would.
     */
    protected static void pullToRefresh(View swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
    }

    protected static void login() {
        Database.saveLogin(RuntimeEnvironment.getApplication(), "ana", "geslo123");
    }

    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity that from started last, which must be of the given type, started as the host would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** The texts the screen shows, one a line. */
    protected static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The text of the TextView id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
