/*
 * Builds the form with a custom toolbar bar, a loading overlay and three fields. Tapping the
 * street field opens StreetActivity, and each onResume copies the saved "mokedStreet2" preference
 * back into the field. Submit checks street and description. ReportTask then posts them in the
 * background with the app token, the moked hash and the saved street id, and shows the overlay
 * while it runs. An answer with success 1 closes the screen; anything else keeps it open with an
 * error toast.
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

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A registered user's report to the city's call centre: a street picked in StreetActivity, a house
 * number and a description, sent to the API's add_report.php with the user's moked hash.
 */
public class MokedActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so the anonymous listeners, onResume and ReportTask can pass the
     * activity.
     */
    private Activity activity;
    /**
     * Added to the container in onCreate and hidden there. ReportTask shows it and fades it.
     */
    private LoadingDialog progressOverlay;


    /**
     * Reads the fields at tap time. Street and description must be non-empty, while the house
     * number may be empty. Only the first failed check toasts, and then nothing is sent.
     */
    private void sendReport() {
        String street = ((EditText) findViewById(R.id.etStreet)).getText().toString();
        String home = ((EditText) findViewById(R.id.etHome)).getText().toString();
        String description = ((EditText) findViewById(R.id.etDescription)).getText().toString();
        if (street.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא בחר רחוב", Toast.LENGTH_SHORT).show();
            return;
        }
        if (description.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא הזן את תיאור הפנייה", Toast.LENGTH_SHORT).show();
            return;
        }
        // The argument order must match params[0..2] in doInBackground: street, home, description.
        new ReportTask().execute(street, home, description);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets ViewPump's interceptors, Calligraphy's among them, act on views
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moked);

        // Registers Calligraphy with its default font for views inflated through ViewPump.
        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));
        ViewPump.init(builder.build());

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // top_bar2 is inflated without a parent and added to the toolbar. Its back button and its
        // title both finish the screen.
        View fullBar = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(fullBar);

        final TextView title = (TextView) fullBar.findViewById(R.id.title);
        title.setText("דיווח למוקד");
        View.OnClickListener close = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        toolbar.findViewById(R.id.back).setOnClickListener(close);
        title.setOnClickListener(close);
        activity = this;
        progressOverlay = new LoadingDialog(activity, "שולח דיווח...");
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        container.addView(progressOverlay.view);
        // Hidden at once, without a fade, so the overlay covers the form only while a report is
        // sending.
        progressOverlay.hide(false);

        findViewById(R.id.etStreet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, StreetActivity.class);
                activity.startActivity(intent);
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReport();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and again after StreetActivity finishes, so the field shows the
        // last saved street. With no saved value the field is empty, which sendReport refuses.
        SharedPreferences prefs = WebHelper.getPrefs(activity);
        ((EditText) findViewById(R.id.etStreet)).setText(prefs.getString("mokedStreet2", ""));
    }


    /**
     * The Integer result is the answer's "success" field.
     */
    private class ReportTask extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            SharedPreferences prefs = WebHelper.getPrefs(activity);
            HashMap<String, String> myparams = new HashMap<>();
            myparams.put("secret", WebHelper.getAppToken());
            myparams.put("hash", WebHelper.getMokedHash(activity));
            myparams.put("street", params[0]);
            // The id is read from the "mokedStreet2Id" preference, not from the field. A street
            // typed without picking sends the last saved id, or 0 if none was saved.
            myparams.put("streetId", "" + prefs.getInt("mokedStreet2Id", 0));
            myparams.put("home", params[1]);
            myparams.put("description", params[2]);

            // A failed or unreadable answer is an empty object, so optInt gives 0 and
            // onPostExecute takes its error branch.
            JSONObject jsonObject = new ApiClient().makeRequest(WebHelper.getApiBaseUrl() + "add_report.php", "POST", myparams);
            Log.d("Create Response", jsonObject.toString());
            return jsonObject.optInt("success");
        }

        @Override
        protected void onPostExecute(Integer success) {
            // Fades the overlay on either outcome.
            progressOverlay.hide(true);
            // Only exactly 1 counts. Example: in the tests an unknown hash gives the error toast
            // and the form stays open.
            if (success == 1) {
                Toast.makeText(getApplicationContext(), "הדיווח נשלח בהצלחה!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "התרחשה שגיאה, אנא נסה שנית מאוחר יותר", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            progressOverlay.show();
        }
    }

}
