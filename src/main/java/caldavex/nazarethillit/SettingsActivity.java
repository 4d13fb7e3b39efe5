/*
 * Collects the user's name, phone, email and city, stores them in the app's shared preferences and
 * registers them with the site in the background. On open, the fields are filled from preferences,
 * and onResume refreshes the city field whenever the screen comes back into view. Saving validates
 * the fields, tags the device with the stored city id and writes the profile. It then starts
 * RegisterTask, which reads the values back from preferences, sends them with the stored hash and
 * saves the hash the server returns. Leaving through the toolbar is refused until a hash is
 * stored, so a new user must register first.
 */
package caldavex.nazarethillit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.onesignal.OneSignal;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and read by the overlay, the preference calls and RegisterTask's
     * background thread.
     */
    private Activity activity;
    private String baseUrl;
    /**
     * Overlay shown while RegisterTask runs; its view is added to the container layout in onCreate
     * and hidden until then.
     */
    private LoadingDialog progressOverlay;


    /**
     * Email is the only field that may be left empty, and the others are checked in the order
     * first name, last name, phone, city, each stopping the save with its own toast. The city text
     * is checked but not written here: the field only shows the "city" preference, and
     * RegisterTask reads that preference directly.
     */
    private void saveProfile() {
        String fname = ((EditText) findViewById(R.id.etFName)).getText().toString();
        String lname = ((EditText) findViewById(R.id.etLName)).getText().toString();
        String phone = ((EditText) findViewById(R.id.etPhone)).getText().toString();
        String email = ((EditText) findViewById(R.id.etEmail)).getText().toString();
        String city = ((EditText) findViewById(R.id.etCity)).getText().toString();
        if (fname.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא הזן שם פרטי", Toast.LENGTH_SHORT).show();
            return;
        }
        if (lname.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא הזן שם משפחה", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא הזן טלפון", Toast.LENGTH_SHORT).show();
            return;
        }
        if (city.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא בחר את היישוב שלך", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences prefs = WebHelper.getPrefs(activity);
        // The tag reads cityId as it already stands in preferences, falling back to 0 when none is
        // stored; the city check above only looks at the text field.
        OneSignal.sendTag("city", "" + prefs.getInt("cityId", 0));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fname", fname);
        editor.putString("lname", lname);
        editor.putString("phone", phone);
        editor.putString("email", email);
        // commit writes synchronously, so the profile is stored before RegisterTask reads it back
        // from preferences rather than from the fields.
        editor.commit();
        new RegisterTask().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * An empty hash means no registration has succeeded yet, so the screen stays open with a
     * prompt instead of closing.
     */
    public void finishIfRegistered() {
        String hash = WebHelper.getMokedHash(activity);
        if (hash.equals(""))
            Toast.makeText(activity, "אנא הירשם לאפליקציה על מנת שתוכל להמשיך", Toast.LENGTH_SHORT).show();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Used by RegisterTask to build the register.php URL.
        baseUrl = WebHelper.getSiteUrl();

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));
        ViewPump.init(builder.build());

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        View fullBar = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(fullBar);

        final TextView title = (TextView) fullBar.findViewById(R.id.title);
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishIfRegistered();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishIfRegistered();
            }
        });
        // Must be set before the overlay and the preference reads below, which all take activity;
        // the click listeners above only read it later, when tapped.
        activity = this;
        progressOverlay = new LoadingDialog(activity, "שולח דיווח...");
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        container.addView(progressOverlay.view);
        progressOverlay.hide(false);


        // Chooses the registration title when no hash is stored and the personal-details title
        // otherwise.
        String hash = WebHelper.getMokedHash(activity);
        if (hash.equals(""))
            title.setText("הרשמה לאפליקציה");
        else
            title.setText("פרטים אישיים");

        EditText etFName = (EditText) findViewById(R.id.etFName);
        EditText etLName = (EditText) findViewById(R.id.etLName);
        EditText etPhone = (EditText) findViewById(R.id.etPhone);
        EditText etEmail = (EditText) findViewById(R.id.etEmail);
        EditText etCity = (EditText) findViewById(R.id.etCity);
        SharedPreferences prefs = WebHelper.getPrefs(activity);
        etFName.setText(prefs.getString("fname", ""));
        etLName.setText(prefs.getString("lname", ""));
        etPhone.setText(prefs.getString("phone", ""));
        etEmail.setText(prefs.getString("email", ""));
        etCity.setText(prefs.getString("city", ""));

        // Tapping the city field opens the city picker instead of taking typed text. The value
        // picked there reaches this field through onResume.
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CityActivity.class);
                activity.startActivity(intent);
            }
        });
        TextView saveBtn = (TextView) findViewById(R.id.submit);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, so the field shows
        // whatever city is in preferences at that moment.
        SharedPreferences prefs = WebHelper.getPrefs(activity);
        ((EditText) findViewById(R.id.etCity)).setText(prefs.getString("city", ""));
    }


    /**
     * Sends the stored profile to register.php and yields the server's success code, where 1 means
     * saved; onPreExecute and onPostExecute run on the main thread around the request.
     */
    private class RegisterTask extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            SharedPreferences prefs = WebHelper.getPrefs(activity);
            ApiClient httpHandler = new ApiClient();
            HashMap<String, String> myparams = new HashMap<>();
            myparams.put("username", WebHelper.getUsername());
            myparams.put("userpass", WebHelper.getPassword());
            myparams.put("fname", prefs.getString("fname", ""));
            myparams.put("lname", prefs.getString("lname", ""));
            myparams.put("phone", prefs.getString("phone", ""));
            // home and street aren't edited on this screen; they are sent as stored, or as empty
            // strings when absent.
            myparams.put("home", prefs.getString("home", ""));
            myparams.put("email", prefs.getString("email", ""));
            myparams.put("street", prefs.getString("street", ""));
            myparams.put("city", prefs.getString("city", ""));
            myparams.put("cityId", "" + prefs.getInt("cityId", 0));

            // Empty on a first registration; after that it is the stored hash, sent along with the
            // profile.
            myparams.put("hash", WebHelper.getMokedHash(activity));

            JSONObject jsonObject = httpHandler.makeRequest(baseUrl + "app/register.php", "GET", myparams);
            // the response carries the user's hash, so only the status is logged
            Log.d("Create Response", "success=" + jsonObject.optInt("success"));
            int success = 0;
            try {
                // user_hash is read before success, so a reply lacking it throws here and leaves
                // success at 0. For example, a reply of {"success":1} alone returns 0 and shows
                // the error toast.
                WebHelper.saveMokedHash(activity, jsonObject.getString("user_hash"));
                success = jsonObject.getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Integer success) {
            progressOverlay.hide(true);
            // Only code 1 closes the screen. Any other code, including the 0 used when parsing
            // failed, keeps the entered values so the user can retry.
            if (success == 1) {
                Toast.makeText(getApplicationContext(), "הפרטים עודכנו בהצלחה!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "התרחשה שגיאה, אנא נסה שנית מאוחר יותר", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressOverlay.show();
        }
    }

}
