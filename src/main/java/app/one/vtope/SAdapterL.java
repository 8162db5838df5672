/*
 * Binds each row's pos column to the list item's single text line. The cursor is opened on the
 * default DBSDL file when the adapter is built.
 */
package app.one.vtope;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/** The player's own videos, in the order of DBSDL.getAllData(). */
public class SAdapterL extends SimpleCursorAdapter {

    public SAdapterL(Context context) {
        super(context, android.R.layout.simple_list_item_1, ownVideos(context),
                new String[]{"pos"}, new int[]{android.R.id.text1}, 0);
    }

    private static Cursor ownVideos(Context context) {
        DBSDL db = new DBSDL(context);
        db.open();
        return db.getAllData();
    }

}
