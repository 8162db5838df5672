/*
 * Builds the launcher screen in code as a vertical column of buttons whose labels come from a
 * string array chosen by the stored language. The first three buttons start GameActivity,
 * LevelActivity and StaticActivity, in that order. The fourth flips the language and rebuilds the
 * screen, and the fifth toggles a boolean preference and relabels itself. Before building the
 * buttons, it writes an encoded balance of 0 when no balance is stored yet.
 */
package app.one.vtope;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** The launcher: opens the three screens and switches the language and the keep-screen-on setting that they read. */
public class MainActivity extends Activity {

    SharedPreferences langPref;
    SharedPreferences displayPref;
    String[] menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences akchaPrefs = getSharedPreferences("Pref_akcha", Activity.MODE_PRIVATE);
        // Seeds the balance only when nothing is stored, so an existing balance is never reset.
        if (akchaPrefs.getString("akcha", "").equals("")) {
            akchaPrefs.edit().putString("akcha", new String(DecodeInt.encode("0", ""))).commit();
        }
        langPref = getSharedPreferences("Pref_lang", Activity.MODE_PRIVATE);
        displayPref = getSharedPreferences("Pref_display", Activity.MODE_PRIVATE);
        // Indices 0 to 2 label the screen buttons, 3 labels the language switch, and 4 or 5 label
        // the display button, so both arrays need at least six entries.
        menuItems = getResources().getStringArray(langPref.getInt("lang", 0) == 0 ? R.array.menu : R.array.menu_eng);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Class<?>[] screens = {GameActivity.class, LevelActivity.class, StaticActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // A new final intent is made on each pass, so each listener captures its own screen.
            final Intent intent = new Intent(this, screens[i]);
            addButton(layout, menuItems[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                }
            });
        }
        addButton(layout, menuItems[3]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the value between 0 and 1. recreate then reruns onCreate, which rereads
                // the preference and relabels every button.
                langPref.edit().putInt("lang", langPref.getInt("lang", 0) == 0 ? 1 : 0).commit();
                recreate();
            }
        });
        final Button displayButton = addButton(layout, displayLabel());
        displayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPref.edit().putBoolean("true", !displayPref.getBoolean("true", true)).commit();
                displayButton.setText(displayLabel());
            }
        });
        setContentView(layout);
    }

    private String displayLabel() {
        return menuItems[displayPref.getBoolean("true", true) ? 4 : 5];
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

}
