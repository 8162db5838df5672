/*
 * Wraps Toast creation around one stored Context: popBurntToast shows a message briefly with
 * LENGTH_SHORT, while popToast shows it longer with LENGTH_LONG.
 */
package app.one.vtope;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    private final Context context;

    public Toaster(Context context) {

        this.context = context;

    }

    private Toast makeToast(String message, int duration) {

        return Toast.makeText(context, message, duration);

    }

    public void popBurntToast(String message) {

        this.makeToast(message, Toast.LENGTH_SHORT).show();

    }

    public void popToast(String message) {

        this.makeToast(message, Toast.LENGTH_LONG).show();

    }

}
