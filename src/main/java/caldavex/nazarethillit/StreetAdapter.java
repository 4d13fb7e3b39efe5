/*
 * Uses the platform's one-line row and replaces its text with each item's "name". An item without
 * a "name" shows an empty row.
 */
package caldavex.nazarethillit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shows the "name" of each street or city in a list.
 */
public class StreetAdapter extends ArrayAdapter<JSONObject> {

    public StreetAdapter(Activity activity, JSONObject[] items) {
        super(activity, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super either reuses convertView or inflates simple_list_item_1, whose root is a
        // TextView, so the cast holds.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).optString("name"));
        return view;
    }
}
