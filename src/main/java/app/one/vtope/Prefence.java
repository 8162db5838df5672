package app.one.vtope;

import android.content.Context;

/** Strings kept in the app's preference files. */
public class Prefence {

    /** The stored string, or the default when there is none. */
    public static String getPrefString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void editPrefString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

}
