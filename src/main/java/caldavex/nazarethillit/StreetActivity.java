/*
 * Lets the user pick one entry from a list fetched from the server, stores the choice in
 * preferences and then closes. onCreate builds the toolbar and search box and starts
 * LoadStreetsTask, which requests get_<listName>.php and fills the static streets array.
 * showStreets binds an array to the list and saves the tapped item's name and id. The search box
 * rebuilds the list from a substring match over streets. listName, prefKey and the two texts are
 * protected, so another screen can reuse this flow with a different list and key.
 */
package caldavex.nazarethillit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetActivity extends AppCompatActivity {

    /**
     * Static, so it always refers to the most recently created screen of this kind.
     */
    private static Activity activity;
    private ListView listView;
    private ApiClient apiClient;
    private String baseUrl;
    /**
     * Full loaded list, static like activity. It is null while a load is running or after one
     * failed, and the search box checks for that.
     */
    private static JSONObject[] streets;
    private static JSONObject[] filteredStreets;
    private Boolean filtering = false;
    private LoadingDialog progressOverlay;
    // The list that this screen picks from; CityActivity gives its own.
    protected String listName = "streets";
    /**
     * The chosen name is stored under this key and its id under the key plus "Id", e.g.
     * mokedStreet2 and mokedStreet2Id.
     */
    protected String prefKey = "mokedStreet2";
    protected String titleText = "בחר רחוב";
    protected String loadingText = "טוען רשימת רחובות";


    /**
     * Replaces the adapter on each call, and the click handler indexes the array passed in. A tap
     * on row i of a filtered list therefore picks the i-th match, not the i-th item of the full
     * list.
     */
    private void showStreets(final JSONObject[] streetList) {
        final SharedPreferences prefs = WebHelper.getPrefs(activity);
        listView = (ListView) findViewById(R.id.listView1);

        // Assigning ListView Array Adapter
        listView.setAdapter(new StreetAdapter(activity, streetList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    Log.d("string", streetList[i].getString("name"));
                    editor.putString(prefKey, streetList[i].getString("name"));
                    // The id arrives as a string and is parsed to an int. If reading the name or
                    // id fails, the error is only logged; the editor still commits whatever was
                    // put, and the screen closes.
                    editor.putInt(prefKey + "Id", Integer.parseInt(streetList[i].getString("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                editor.commit();
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));
        ViewPump.init(builder.build());

        // The same layout serves every list this class shows.
        setContentView(R.layout.activity_city);
        baseUrl = WebHelper.getApiBaseUrl();
        activity = this;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View fullBar = getLayoutInflater().inflate(R.layout.top_bar1, null);
        toolbar.addView(fullBar);
        final TextView title = (TextView) fullBar.findViewById(R.id.title);
        title.setText(titleText);
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        progressOverlay = new LoadingDialog(activity, loadingText);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        container.addView(progressOverlay.view);

        SearchView searchTxt = (SearchView) findViewById(R.id.search);
        searchTxt.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String filter) {
                // nothing to filter until the street list has been loaded
                if (streets == null) {
                    return false;
                }
                // An empty query restores the full list.
                if (filter.equals("")) {
                    filtering = false;
                    showStreets(streets);
                    return false;
                }
                List<JSONObject> found = new ArrayList<>();
                for (int i = 0; i < streets.length; i++)
                    try {
                        // Case-sensitive substring match on the name, and items without a name are
                        // skipped after logging. For the filter "ab", the names "Abc" and "xab"
                        // leave only "xab".
                        if (streets[i].getString("name").contains(filter))
                            found.add(streets[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                JSONObject[] aFound = filteredStreets = new JSONObject[found.size()];
                found.toArray(aFound);
                filtering = true;
                showStreets(aFound);
                return false;
            }
        });


        // One load per onCreate; the string argument isn't read by doInBackground.
        new LoadStreetsTask().execute("");
    }

    public class LoadStreetsTask extends AsyncTask<String, Void, JSONObject[]> {
        @Override
        protected void onPostExecute(JSONObject[] _streets) {
            progressOverlay.hide(true);
            // A null result means the reply couldn't be parsed. The overlay is still hidden, but
            // the list stays as it was.
            if (_streets != null) {
                showStreets(_streets);
            }
        }


        @Override
        protected void onPreExecute() {
            progressOverlay.show();
        }

        @Override
        protected JSONObject[] doInBackground(String... params) {
            apiClient = new ApiClient();
            HashMap<String, String> myParams = new HashMap<String, String>();
            myParams.put("secret", WebHelper.getAppToken());
            Log.d("url", baseUrl + "get_" + listName + ".php");
            // For listName "streets" this calls get_streets.php and expects the items under a
            // "streets" key in the reply.
            JSONObject jsonObject = apiClient.makeRequest(baseUrl + "get_" + listName + ".php", "GET", myParams);
            Log.d("Create Response", jsonObject.toString());

            // Cleared before parsing, so a failed load returns null rather than an earlier list.
            streets = null;

            try {
                JSONArray items = jsonObject.getJSONArray(listName);
                // Filled before it is shared, so the search box never reads a part of it.
                JSONObject[] loaded = new JSONObject[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    loaded[i] = items.getJSONObject(i);
                }
                streets = loaded;

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }
            return streets;
        }
    }


}
