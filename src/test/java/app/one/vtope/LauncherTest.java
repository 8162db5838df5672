/*
 * Checks MainActivity through the column of buttons it sets as its content. The first three
 * buttons start their screens in order, and the language and display buttons change what
 * LevelActivity shows next.
 */
package app.one.vtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LauncherTest extends ScreenTest {

    static LinearLayout buttons(MainActivity main) {
        // The launcher's LinearLayout is the only child of the content frame, so child index i is
        // button i.
        return (LinearLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void opensEachScreenWithTheFirstBalance() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Class<?>[] screens = {GameActivity.class, LevelActivity.class, StaticActivity.class};
        for (int i = 0; i < screens.length; i++) {
            buttons(main).getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Opening the launcher alone must have stored a balance of 0, which LevelActivity then
        // shows on its coins button.
        assertEquals(0, balance());
        buttons(main).getChildAt(1).performClick();
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("0", ((Button) level.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void switchesLanguageAndScreenSetting() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        buttons(controller.get()).getChildAt(3).performClick();
        // Idling the main looper lets recreate finish before the new labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        assertEquals("Watch videos", ((Button) buttons(main).getChildAt(0)).getText().toString());
        Button display = (Button) buttons(main).getChildAt(4);
        display.performClick();
        assertEquals("Keep screen on: no", display.getText().toString());

        LevelActivity level = Robolectric.buildActivity(LevelActivity.class, new Intent()).setup().get();
        assertEquals("Check", ((Button) level.findViewById(R.id.save)).getText().toString());
        // With the setting off, LevelActivity must not set FLAG_KEEP_SCREEN_ON on its window.
        assertTrue((level.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    }

}
