/*
 * Checks StaticActivity's view count for a video that is either typed as a link or picked from the
 * player's own videos. Also checks its not-found message for a video the server lacks.
 */
package app.one.vtope;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StaticActivityTest extends ScreenTest {

    static StaticActivity open() throws Exception {
        StaticActivity stat = Robolectric.setupActivity(StaticActivity.class);
        // Real waiting lets the screen's startup loads finish before the main looper runs their
        // results.
        settle(3200);
        return stat;
    }

    @Test
    public void showsViewsOfTypedOrPickedVideo() throws Exception {
        call("action=insert&link=catsPlay001&koll=10&count=0&summa=0");
        call("action=update&link=catsPlay001");
        JSONObject views = bought("catsPlay001");
        // Built from the server's own counts, so the test holds whatever views earlier tests
        // added.
        String expected = views.getString("count") + " из " + views.getString("koll") + " ";

        StaticActivity stat = open();
        ((EditText) stat.findViewById(R.id.editSearch)).setText("https://youtu.be/catsPlay001");
        stat.findViewById(R.id.save).performClick();
        assertEquals(" Кошки играют", text(stat, R.id.textTitle));
        assertEquals(expected, text(stat, R.id.textView));

        // Picking the row must give the same title and count as typing the link.
        addRec(new DBSDL(context()), "catsPlay001");
        stat = open();
        stat.findViewById(R.id.buttSearch).performClick();
        ListView own = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seting);
        own.performItemClick(null, 0, 0);
        assertEquals(" Кошки играют", text(stat, R.id.textTitle));
        assertEquals(expected, text(stat, R.id.textView));
    }

    @Test
    public void videoTheServerLacksIsNotFound() throws Exception {
        call("action=insert&link=catsPlay001&koll=10&count=0&summa=0");
        StaticActivity stat = open();
        ((EditText) stat.findViewById(R.id.editSearch)).setText("unknownVid7");
        stat.findViewById(R.id.save).performClick();
        // Only catsPlay001 is on the server, so the typed id gets message 24 as its title and an
        // empty count.
        assertEquals(" " + stat.messages[24], text(stat, R.id.textTitle));
        assertEquals("", text(stat, R.id.textView));
    }

}
