/*
 * Runs the login and waiting screens under Robolectric against the in-memory waiting server, which
 * receives the app's HTTP calls through a JVM-wide proxy setting. The server is shared by the
 * whole class and keeps figures for each place for the entire run, so each test uses its own place
 * name and no result depends on test order. Tests set figures by posting as another device would,
 * open WaitingActivity with a place extra and click its views. They then wait for the background
 * reply before asserting the three figures or the latest toast.
 */
package com.velvetia.votealimmgr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import votealim.WaitingServer;

@RunWith(RobolectricTestRunner.class)
public class WaitingActivityTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 picks a free port; only these three places are known, so any other name gets
        // result 0.
        server = WaitingServer.start(0, "강남구", "figures", "fail");
        // Plain-HTTP requests to the waiting-server host, from the app and from post alike, reach
        // this stub instead of the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Test
    public void launcherOpensTypedPlaceAndTappingItsNameGoesBack() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.etplace)).setText("강남구");
        login.findViewById(R.id.btlogin).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(WaitingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("강남구", started.getStringExtra("voteplacename"));
        assertTrue(login.isFinishing());

        WaitingActivity waiting = Robolectric.buildActivity(WaitingActivity.class, started).setup().get();
        assertEquals("강남구", text(waiting, R.id.tvplace));
        // A place no one has posted to starts at 0 waiting and 0 minutes, so the total is 0 too.
        shows(waiting, "0 0 0");
        waiting.findViewById(R.id.tvplace).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void screenShowsFiguresAndEachButtonChangesItsOwn() throws IOException {
        // Two joins and one added minute leave 2 waiting at 1 minute each; the third figure is
        // their product, 2.
        post(2, "figures");
        post(2, "figures");
        post(4, "figures");
        WaitingActivity waiting = open("figures");
        shows(waiting, "2 1 2");
        // Each click sends one change: bt01 adds a person (3×1=3), bt03 a minute (3×2=6), bt02
        // removes a person (2×2=4), bt04 a minute (2×1=2).
        waiting.findViewById(R.id.bt01).performClick();
        shows(waiting, "3 1 3");
        waiting.findViewById(R.id.bt03).performClick();
        shows(waiting, "3 2 6");
        waiting.findViewById(R.id.bt02).performClick();
        shows(waiting, "2 2 4");
        waiting.findViewById(R.id.bt04).performClick();
        shows(waiting, "2 1 2");
    }

    @Test
    public void failedOrUnknownAnswersToastAndMinusAtZeroSendsNothing() throws IOException {
        post(2, "fail");
        WaitingActivity waiting = open("fail");
        shows(waiting, "1 0 0");
        // Another device empties the queue, so the server now holds 0 while the screen still shows
        // 1.
        post(3, "fail");
        // Removing a person at 0 makes the stub answer result 5 with no change; the test expects a
        // toast and the stale 1 left on screen.
        waiting.findViewById(R.id.bt02).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > 0, 10000);
        assertEquals("다시 시도 하세요", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(waiting, R.id.tvnum));
        // Tapping the count is expected to reload the server's current figures.
        waiting.findViewById(R.id.tvnum).performClick();
        shows(waiting, "0 0 0");

        // At 0 these buttons are expected to send nothing: a request would bring back result 5 or
        // 9, and the test waits the full second expecting the toast count to stay at 1.
        waiting.findViewById(R.id.bt02).performClick();
        waiting.findViewById(R.id.bt04).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > 1, 1000);
        assertEquals(1, ShadowToast.shownToastCount());

        // An unknown place gets result 0 from the stub and a different toast.
        open("없는 투표소");
        idleUntil(() -> ShadowToast.shownToastCount() > 1, 10000);
        assertEquals("존재하지않거나 서비스중이 아닙니다.", ShadowToast.getTextOfLatestToast());
        // A reply with result 1 but empty figures is expected to give the same toast as the failed
        // removal.
        waiting.showResult("{\"result\":\"1\",\"countofwaiting\":\"\",\"timeofwaiting\":\"\"}");
        assertEquals("다시 시도 하세요", ShadowToast.getTextOfLatestToast());
    }

    private static WaitingActivity open(String place) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitingActivity.class);
        intent.putExtra("voteplacename", place);
        return Robolectric.buildActivity(WaitingActivity.class, intent).setup().get();
    }

    /** Another device's post to the waiting server. */
    private static void post(int mode, String place) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://waiting-server.example/votealim/getwaitingdatamgr.php").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(("mode=" + mode + "&voteplacename=" + place).getBytes());
        // Reading the reply waits until the server has applied the change, so the screen opened
        // next already sees it.
        conn.getInputStream().readAllBytes();
    }

    /** Shows the number waiting, the minutes per person and the total wait. */
    private static void shows(WaitingActivity waiting, String figures) {
        // The wait is up to 10 s for the background reply, and the assert afterwards makes a
        // timeout report the figures actually shown.
        idleUntil(() -> figures.equals(figures(waiting)), 10000);
        assertEquals(figures, figures(waiting));
    }

    private static String figures(WaitingActivity waiting) {
        // The order is count, minutes per person, total, for example "2 1 2".
        return text(waiting, R.id.tvnum) + " " + text(waiting, R.id.tvnumtime) + " " + text(waiting, R.id.tvtime);
    }

    private static String text(WaitingActivity waiting, int id) {
        return ((TextView) waiting.findViewById(id)).getText().toString();
    }

    /** The server answers on a background thread: idle the main looper until done, for a bounded time. */
    private static void idleUntil(BooleanSupplier done, long millis) {
        // The deadline ends the loop without failing, so callers assert afterwards; in the
        // one-second check, reaching the deadline is the expected outcome.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            // Parking 10 ms between passes gives the background thread time to post its reply to
            // the main looper.
            LockSupport.parkNanos(10_000_000);
        }
    }
}
