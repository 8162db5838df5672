package app.one.vtope;

import android.content.Context;

/** The videos already watched: a row a video, its id in "pos". */
public class DBS extends DBSDL {

    public DBS(Context context) {
        super(context, "records.db");
    }

}
