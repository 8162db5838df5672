package app.one.vtope;

import static org.junit.Assert.assertEquals;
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

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LevelActivityTest extends ScreenTest {

    static LevelActivity check(String link) {
        LevelActivity level = Robolectric.setupActivity(LevelActivity.class);
        ((EditText) level.findViewById(R.id.editSearch)).setText(link);
        level.findViewById(R.id.save).performClick();
        return level;
    }

    static void assertRefused(String link, int message) {
        LevelActivity level = check(link);
        assertEquals(level.errorStrings[message], ShadowToast.getTextOfLatestToast());
        assertEquals(level.errorStrings[message], text(level, R.id.textError));
        assertEquals(View.INVISIBLE, level.findViewById(R.id.liner_2).getVisibility());
    }

    @Test
    public void eachViewButtonBuysWhenTheCoinsCoverIt() throws Exception {
        LevelActivity level = check("https://www.youtube.com/watch?v=riverWalk02&t=5s");
        assertEquals("River walk", text(level, R.id.textTitle));
        assertEquals(View.VISIBLE, level.findViewById(R.id.liner_2).getVisibility());

        int[] buttons = {R.id.butt_5, R.id.butt_10, R.id.butt_20, R.id.butt_30};
        int[] costs = {50, 100, 200, 300};
        for (int i = 0; i < buttons.length; i++) {
            setBalance(costs[i] - 1);
            level.findViewById(buttons[i]).performClick();
            assertEquals(costs[i] - 1, balance());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bonus) instanceof ListView);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            setBalance(costs[i]);
            level.findViewById(buttons[i]).performClick();
            assertEquals(0, balance());
            assertEquals("0", text(level, R.id.money));
        }
        settle(500);
        assertEquals(65, bought("riverWalk02").getInt("koll"));
        DBSDL own = new DBSDL(context());
        own.open();
        Cursor saved = own.getAllData();
        assertTrue(saved.moveToFirst());
        assertEquals("riverWalk02", saved.getString(saved.getColumnIndex("pos")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(GameActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesShortPrivateAndUnknownVideos() {
        assertRefused("https://youtu.be/shortClip05", 5);
        assertRefused("secretVid06", 4);
        assertRefused("not a video", 4);
    }

    @Test
    public void picksFromOwnVideosAndShowsHelp() {
        addRec(new DBSDL(context()), "longTalk003");
        LevelActivity level = Robolectric.setupActivity(LevelActivity.class);
        level.findViewById(R.id.buttSearch).performClick();
        ListView own = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seting);
        own.performItemClick(null, 0, 0);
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
        Prefence.editPrefString(context(), "Pref_akcha", "akcha", "999");
        assertEquals("Hacker", ((Button) Robolectric.setupActivity(LevelActivity.class).findViewById(R.id.money)).getText().toString());
    }

}
