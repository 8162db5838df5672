package app.one.vtope;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** GameActivity's list: a row a video, showing its name. The rows follow the lists each time GameActivity notifies. */
public class LevelAdapter extends ArrayAdapter<String> {

    private final ArrayList<String> names;

    public LevelAdapter(Context context, ArrayList<String> links, ArrayList<String> names, ArrayList<String> counts) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        this.names = names;
    }

    @Override
    public void notifyDataSetChanged() {
        setNotifyOnChange(false);
        clear();
        addAll(names);
        super.notifyDataSetChanged();
    }

}
