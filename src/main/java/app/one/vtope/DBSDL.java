/*
 * Keeps video ids in a one-table SQLite file, levels.db by default. open must run before
 * getAllData or addRec, because both use the writable handle it caches. The package-level
 * constructor lets a subclass reuse the same table under another file name.
 */
package app.one.vtope;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The player's own videos: a row a video, its id in "pos". */
public class DBSDL extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    public DBSDL(Context context) {
        this(context, "levels.db");
    }

    DBSDL(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the file is first created; each row gets an autoincremented _id, which
        // getAllData sorts by.
        db.execSQL("CREATE TABLE recs (_id INTEGER PRIMARY KEY AUTOINCREMENT, pos TEXT, num INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public Cursor getAllData() {
        return db.query("recs", null, null, null, null, null, "_id");
    }

    public void addRec(String pos, int num) {
        ContentValues values = new ContentValues();
        values.put("pos", pos);
        values.put("num", num);
        db.insert("recs", null, values);
    }

}
