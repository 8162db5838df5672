/*
 * Base class for the screen tests. Loading the class starts the local server once, unless
 * server.url is already set, and points both Media settings at it before any screen reads them.
 * Helpers read and write the encoded balance, add local records, post actions to the server, and
 * let background threads and the main looper catch up.
 */
package app.one.vtope;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Runs the screens against the server stand-in, started once on this machine and named by the settings that Media reads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Assigned when the class loads, so every subclass runs against the same server.
     */
    static final String SERVER = startServer();

    private static String startServer() {
        if (System.getProperty("server.url") == null) {
            try {
                // Port 0 asks for any free port, and the URL is built from the port the server
                // reports.
                String url = "http://127.0.0.1:" + new StandInServer(0, Paths.get("stubs/server")).port();
                // Media keeps these values in static finals, so they must be set before Media is
                // first loaded. The YouTube URL ends in a slash, like its default.
                System.setProperty("server.url", url);
                System.setProperty("youtube.url", url + "/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return System.getProperty("server.url");
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void setBalance(int coins) {
        Prefence.editPrefString(context(), "Pref_akcha", "akcha", new String(DecodeInt.encode("" + coins, "")));
    }

    static int balance() {
        // Decodes with the same key that setBalance uses; a stored value that does not decode to
        // digits throws NumberFormatException.
        return Integer.parseInt(DecodeInt.decode(Prefence.getPrefString(context(), "Pref_akcha", "akcha", "").getBytes(), ""));
    }

    static void addRec(DBSDL db, String link) {
        db.open();
        db.addRec(link, 0);
        db.close();
    }

    /** The bonus dialog from the coins button: its video item pays 20 coins, its purchase item nothing. */
    static void assertBonusDialogPays(Activity screen) {
        Button money = screen.findViewById(R.id.money);
        // Item 1 is clicked first and item 0 second, so the latest dialog is the one opened by
        // item 0. Only confirming that dialog must move the balance from 0 to 20.
        for (int item = 1; item >= 0; item--) {
            money.performClick();
            ListView items = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bonus);
            items.performItemClick(null, item, 0);
        }
        Dialog video = ShadowDialog.getLatestDialog();
        assertEquals(screen.getResources().getStringArray(R.array.market_rus)[1],
                ((TextView) video.findViewById(R.id.message)).getText().toString());
        video.findViewById(R.id.liner_ok).performClick();
        assertEquals(20, balance());
        assertEquals("20", money.getText().toString());
    }

    /** Lets the screens' threads and timers run, then the main looper. */
    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens' threads run until done holds, ten seconds at most. */
    static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds and returns quietly on timeout, leaving the
        // failure to the caller's assertions.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle(50);
        }
    }

    /** Sends an action to the game's server, as a player's screen does. */
    static String call(String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "/?" + query).openConnection();
        connection.setRequestMethod("POST");
        // Sends a POST with the action in the query string, reads the whole body as UTF-8, and
        // closes the stream.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The server's record of a bought video, or null. */
    static JSONObject bought(String link) throws Exception {
        // Lists every video through action=select and returns the first one whose link matches.
        JSONArray videos = new JSONArray(call("action=select"));
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("link").equals(link)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

}
