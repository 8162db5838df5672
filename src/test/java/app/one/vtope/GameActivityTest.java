/*
 * Drives GameActivity with Robolectric against the test server. Each test seeds orders through
 * call and local records through addRec, then checks the video list, the pay-out after watching,
 * the checks made before opening a video, the install bonus, or the coin dialog. open, tap and
 * watch are the shared steps. watch taps a row, expects a vnd.youtube intent, stops the screen,
 * advances the main looper's clock and resumes the screen.
 */
package app.one.vtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameActivityTest extends ScreenTest {

    static ActivityController<GameActivity> open() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        // Waits real time for the screen's background loads, then runs the main looper; the extra
        // two simulated seconds let posted timers fire.
        settle(3200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package with the shadow package manager makes the screen see that app as
        // installed.
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    static void tap(GameActivity game, String link) {
        ListView list = game.findViewById(R.id.listView);
        // The row position is taken from linkList, so this relies on the adapter's rows following
        // linkList's order.
        list.performItemClick(null, game.linkList.indexOf(link), 0);
    }

    /** The player opens the video, comes back after some seconds. */
    static void watch(ActivityController<GameActivity> controller, String link, int seconds) {
        tap(controller.get(), link);
        assertEquals("vnd.youtube:" + link, shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // Pausing and stopping the screen models leaving for the player; the looper's clock then
        // runs for the given seconds while the screen is away.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        controller.restart().resume();
    }

    @Test
    public void listsOtherPlayersVideosOnly() throws Exception {
        for (String link : new String[]{"catsPlay001", "longTalk003", "guitarSolo4"}) {
            call("action=insert&link=" + link + "&koll=5&count=0&summa=0");
        }
        call("action=update&link=longTalk003");
        // catsPlay001 goes into the player's own videos and longTalk003 into the watched ones, so
        // only guitarSolo4 should stay listed.
        addRec(new DBSDL(context()), "catsPlay001");
        addRec(new DBS(context()), "longTalk003");

        GameActivity game = open().get();
        assertTrue(game.linkList.contains("guitarSolo4"));
        assertFalse(game.linkList.contains("catsPlay001"));
        assertFalse(game.linkList.contains("longTalk003"));
        ListView list = game.findViewById(R.id.listView);
        // The adapter is refilled from the names list on each notify, so its count must equal
        // nameList's size.
        assertEquals(game.nameList.size(), list.getAdapter().getCount());
        assertEquals("Guitar solo", list.getAdapter().getItem(game.linkList.indexOf("guitarSolo4")));
        assertEquals("1", text(game, R.id.level));
    }

    @Test
    public void watchingPaysOnlyAfter44Ticks() throws Exception {
        call("action=insert&link=guitarSolo4&koll=5&count=0&summa=0");
        int views = bought("guitarSolo4").getInt("count");
        setBalance(0);
        install("com.google.android.youtube");
        ActivityController<GameActivity> controller = open();
        GameActivity game = controller.get();

        // Thirty seconds away is too short: the message at index 1 is toasted, no coins are paid,
        // and the video stays listed.
        watch(controller, "guitarSolo4", 30);
        assertEquals(game.errorMessages[1], ShadowToast.getTextOfLatestToast());
        assertEquals(0, balance());
        assertTrue(game.linkList.contains("guitarSolo4"));

        // Forty-five seconds is enough: 10 coins are paid, the row disappears, and after a short
        // wait the server's view count is one higher.
        watch(controller, "guitarSolo4", 45);
        assertEquals(10, balance());
        assertEquals("10", text(game, R.id.money));
        assertEquals("1", text(game, R.id.level));
        assertFalse(game.linkList.contains("guitarSolo4"));
        settle(500);
        assertEquals(views + 1, bought("guitarSolo4").getInt("count"));
        controller.pause().stop().destroy();
        // A freshly opened screen still leaves the video out, so the watch is remembered across
        // restarts.
        assertFalse(open().get().linkList.contains("guitarSolo4"));
    }

    @Test
    public void tapNeedsYouTubeAndNetwork() throws Exception {
        call("action=insert&link=guitarSolo4&koll=5&count=0&summa=0");
        GameActivity game = open().get();
        tap(game, "guitarSolo4");
        TextView post = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.post);
        // Without the player app installed, a tap opens a dialog whose post text is the message at
        // index 0.
        assertEquals(game.errorMessages[0], post.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a tap toasts the message at index 12 instead.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(game, "guitarSolo4");
        assertEquals(game.errorMessages[12], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionShowsAndPaysItsBonusOnce() throws Exception {
        setBalance(0);
        ActivityController<GameActivity> controller = open();
        GameActivity game = controller.get();
        assertEquals("Notes", text(game, R.id.txtReklama));
        assertEquals("+50 coins for installing", text(game, R.id.txtR));

        install("app.example.notes");
        // Each resume checks for the promoted package; the second resume shows that the 50-coin
        // bonus is paid only once.
        controller.pause().resume();
        assertEquals(50, balance());
        assertEquals(game.getResources().getStringArray(R.array.menu)[8], ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals(50, balance());
    }

    @Test
    public void bonusDialogPaysForTheVideoOnly() throws Exception {
        setBalance(0);
        assertBonusDialogPays(open().get());
    }

}
