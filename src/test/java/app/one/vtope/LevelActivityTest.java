/*
 * Exercises LevelActivity's order flow. A link is typed and checked off the main thread, then the
 * video's title or an error appears, and the view buttons spend coins to add views on the server
 * and in the player's own videos. check and awaitCheck are the shared steps. assertRefused expects
 * the same message in a toast and in textError, with the order panel hidden. Other tests cover an
 * unreachable server, picking from the player's own videos, the help dialog, the coin dialog and a
 * balance stored without encoding.
 */
package app.one.vtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LevelActivityTest extends ScreenTest {

    static LevelActivity check(String link) throws InterruptedException {
        LevelActivity level = Robolectric.setupActivity(LevelActivity.class);
        ((EditText) level.findViewById(R.id.editSearch)).setText(link);
        level.findViewById(R.id.save).performClick();
        // The title must still be empty right after the click, which fails if the lookup runs
        // synchronously on the main thread.
        assertEquals("the lookup keeps off the main thread", "", text(level, R.id.textTitle));
        awaitCheck(level);
        return level;
    }

    static void awaitCheck(LevelActivity level) throws InterruptedException {
        // Done when the screen finishes or when either the title or the error text is filled.
        settleUntil(() -> level.isFinishing() || !(text(level, R.id.textTitle) + text(level, R.id.textError)).isEmpty());
    }

    static void assertRefused(String link, int message) throws InterruptedException {
        LevelActivity level = check(link);
        assertEquals(level.errorStrings[message], ShadowToast.getTextOfLatestToast());
        assertEquals(level.errorStrings[message], text(level, R.id.textError));
        assertEquals(View.INVISIBLE, level.findViewById(R.id.liner_2).getVisibility());
    }

    @Test
    public void eachViewButtonBuysWhenTheCoinsCoverIt() throws Exception {
        JSONObject before = bought("riverWalk02");
        // The server may already hold views from another test, so the expected total is counted
        // from this starting value.
        int boughtBefore = before == null ? 0 : before.getInt("koll");
        LevelActivity level = check("https://www.youtube.com/watch?v=riverWalk02&t=5s");
        assertEquals("River walk", text(level, R.id.textTitle));
        assertEquals(View.VISIBLE, level.findViewById(R.id.liner_2).getVisibility());

        int[] buttons = {R.id.butt_5, R.id.butt_10, R.id.butt_20, R.id.butt_30};
        int[] costs = {50, 100, 200, 300};
        for (int i = 0; i < buttons.length; i++) {
            // With one coin short, nothing is spent and the coin dialog opens instead; with
            // exactly enough coins, the purchase empties the balance.
            setBalance(costs[i] - 1);
            level.findViewById(buttons[i]).performClick();
            assertEquals(costs[i] - 1, balance());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bonus) instanceof ListView);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            setBalance(costs[i]);
            level.findViewById(buttons[i]).performClick();
            settleUntil(() -> balance() == 0);
            assertEquals(0, balance());
            assertEquals("0", text(level, R.id.money));
        }
        // The buttons add 5, 10, 20 and 30 views, so the four purchases add 65 to koll.
        assertEquals(boughtBefore + 65, bought("riverWalk02").getInt("koll"));
        DBSDL own = new DBSDL(context());
        own.open();
        Cursor saved = own.getAllData();
        assertTrue(saved.moveToFirst());
        assertEquals("riverWalk02", saved.getString(saved.getColumnIndex("pos")));
        // The switch to GameActivity comes later, so 600 ms of looper time run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(GameActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesShortPrivateAndUnknownVideos() throws Exception {
        assertRefused("https://youtu.be/shortClip05", 5);
        assertRefused("secretVid06", 4);
        LevelActivity level = check("not a video");
        assertEquals(level.errorStrings[4], ShadowToast.getTextOfLatestToast());
        // Unrecognised text toasts message 4 and restarts LevelActivity itself, with no second
        // activity started.
        assertEquals(LevelActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(level).getNextStartedActivity());
    }

    @Test
    public void orderTheServerDoesNotTakeCostsNothing() throws Exception {
        LevelActivity level = check("riverWalk02");
        setBalance(50);
        ProxySelector network = ProxySelector.getDefault();
        // A proxy selector that always throws makes every connection fail without reaching the
        // server.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                throw new IllegalStateException("no network");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            level.findViewById(R.id.butt_5).performClick();
            settleUntil(level::isFinishing);
        } finally {
            // Restored in finally so that later tests reach the server again.
            ProxySelector.setDefault(network);
        }
        // The failed order leaves the 50 coins untouched, toasts message 13 and reopens
        // LevelActivity.
        assertEquals(50, balance());
        assertEquals(level.errorStrings[13], ShadowToast.getTextOfLatestToast());
        assertEquals(LevelActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void picksFromOwnVideosAndShowsHelp() throws Exception {
        addRec(new DBSDL(context()), "longTalk003");
        LevelActivity level = Robolectric.setupActivity(LevelActivity.class);
        level.findViewById(R.id.buttSearch).performClick();
        ListView own = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seting);
        own.performItemClick(null, 0, 0);
        awaitCheck(level);
        assertEquals("A long talk", text(level, R.id.textTitle));

        ((ViewGroup) level.findViewById(R.id.menu).getParent()).getChildAt(2).performClick();
        TextView help = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.post);
        assertEquals(level.errorStrings[9], help.getText().toString());
    }

    @Test
    public void bonusDialogPaysForTheVideoOnly() {
        setBalance(0);
        assertBonusDialogPays(Robolectric.setupActivity(LevelActivity.class));
    }

    @Test
    public void tamperedBalanceShowsHacker() {
        // A plain 999 is not in the encoded form, so the coins button shows the tamper text
        // instead of a number.
        Prefence.editPrefString(context(), "Pref_akcha", "akcha", "999");
        assertEquals("Hacker", ((Button) Robolectric.setupActivity(LevelActivity.class).findViewById(R.id.money)).getText().toString());
    }

}
