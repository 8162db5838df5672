/*
 * Shows each given string as one row in the platform's simple one-line list layout.
 */
package app.one.vtope;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The bonus dialog's rows. */
public class BonusAdapter extends ArrayAdapter<String> {

    public BonusAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

}
