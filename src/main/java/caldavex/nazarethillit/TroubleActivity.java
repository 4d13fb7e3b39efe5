/*
 * Form screen for the distress details: the user's first and last name, their phone number and up
 * to three contact phones. onCreate fills the fields from WebHelper's preferences and wires the
 * submit button to saveDetails. saveDetails requires the first four fields, stores all six under
 * keys matching the field ids, then opens Trouble2Activity and closes itself. Trouble2Activity
 * reads the same keys to build its link and messages.
 */
package caldavex.nazarethillit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class TroubleActivity extends AppCompatActivity {
    /**
     * Set in onCreate. saveDetails uses it for the preferences and to start the next screen.
     */
    private static Activity currentActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Checks the required fields in order and shows a toast for the first empty one, saving
     * nothing. Lengths are not trimmed, so a field of spaces counts as filled. Contacts 2 and 3
     * may be empty; they are saved empty, and Trouble2Activity then skips them.
     */
    public void saveDetails() {
        String firstName = ((EditText) findViewById(R.id.etFName)).getText().toString();
        String lastName = ((EditText) findViewById(R.id.etLName)).getText().toString();
        String phone = ((EditText) findViewById(R.id.etPhone)).getText().toString();
        String contactPhone1 = ((EditText) findViewById(R.id.etContactPhone1)).getText().toString();
        String contactPhone2 = ((EditText) findViewById(R.id.etContactPhone2)).getText().toString();
        String contactPhone3 = ((EditText) findViewById(R.id.etContactPhone3)).getText().toString();

        if (firstName.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא מלא את שמך הפרטי", Toast.LENGTH_SHORT).show();
            return;
        } else if (lastName.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא מלא את שם משפחתך", Toast.LENGTH_SHORT).show();
            return;
        } else if (phone.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא הזן מספר טלפון נייד שלך", Toast.LENGTH_SHORT).show();
            return;
        } else if (contactPhone1.length() == 0) {
            Toast.makeText(getApplicationContext(), "אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences preferences = WebHelper.getPrefs(currentActivity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("etFName", firstName);
        editor.putString("etLName", lastName);
        editor.putString("etPhone", phone);
        editor.putString("etContactPhone1", contactPhone1);
        editor.putString("etContactPhone2", contactPhone2);
        editor.putString("etContactPhone3", contactPhone3);
        // commit writes synchronously, so the values are stored before Trouble2Activity reads
        // them.
        editor.commit();
        Intent intent = new Intent(getApplicationContext(), Trouble2Activity.class);
        currentActivity.startActivity(intent);
        // The form is finished, so pressing back on the alert screen does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble);
        currentActivity = this;

        ViewPump.Builder calligraphyConfig = ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath).build()));
        // Sets the same process-wide font configuration as Trouble2Activity, and attachBaseContext
        // above wraps this screen's context the same way.
        ViewPump.init(calligraphyConfig.build());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View topBar = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(topBar);

        TextView topTitle = (TextView) topBar.findViewById(R.id.title);
        topTitle.setText("לחצן מצוקה");
        View backButton = topBar.findViewById(R.id.back);

        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        topTitle.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // Submit runs the validation and save. Back and the title close the form without saving
        // anything.
        Button button = (Button) findViewById(R.id.submit);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                saveDetails();
            }
        });
        // Prefills from the saved values, so reopening through Trouble2Activity's edit button
        // shows the current details. Keys that were never saved give empty fields.
        SharedPreferences preferences = WebHelper.getPrefs(currentActivity);
        EditText first,last,phone,contact1,contact2,contact3;
        first = (EditText) findViewById(R.id.etFName);
        last = (EditText) findViewById(R.id.etLName);
        phone = (EditText) findViewById(R.id.etPhone);
        contact1 = (EditText) findViewById(R.id.etContactPhone1);
        contact2 = (EditText) findViewById(R.id.etContactPhone2);
        contact3 = (EditText) findViewById(R.id.etContactPhone3);
        first.setText(preferences.getString("etFName", ""));
        last.setText(preferences.getString("etLName", ""));
        phone.setText(preferences.getString("etPhone", ""));

        contact1.setText(preferences.getString("etContactPhone1", ""));
        contact2.setText(preferences.getString("etContactPhone2", ""));
        contact3.setText(preferences.getString("etContactPhone3", ""));
    }
}
