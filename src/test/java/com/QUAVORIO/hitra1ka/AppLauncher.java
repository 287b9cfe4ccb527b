package com.QUAVORIO.hitra1ka;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.Socket;

import surveyserver.SurveyServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would (README: "Start the app"): the stand-in server when none listens
 * on localhost:8080, then Main, and every activity the app starts after it, printing each screen.
 * Its name keeps it out of the test run; it runs only when asked for with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        SurveyServer server = null;
        try (Socket s = new Socket("localhost", 8080)) {
            System.out.println("Using the server on localhost:8080");
        } catch (Exception e) {
            server = new SurveyServer(new File("stubs/server/data.json"), "0");
            server.start();
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Activity activity = Robolectric.buildActivity(Main.class).setup().get();
            for (int screen = 0; activity != null && screen < 10; screen++) {
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("== " + activity.getClass().getSimpleName());
                System.out.print(AppTest.texts(activity).replaceAll("(?m)^", "   "));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }
}
