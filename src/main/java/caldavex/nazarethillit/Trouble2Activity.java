/*
 * Distress screen that texts the user's saved contacts an alert with their name, a
 * reverse-geocoded address and, when a location fix exists, a shortened report link. On each
 * resume, refreshLocation calls findLocation, which either asks for location permission or reads
 * the last known fix from GPS or network. GeocodeTask then turns that fix into the shared static
 * addressText. Pressing the alert button runs sendAlert, which builds the report link and hands it
 * to ShortenUrlTask. That task's onPostExecute reads the short link and sends SMS through sendSms
 * to up to three contact phones stored in preferences by TroubleActivity. Permission answers
 * return through onRequestPermissionsResult, which repeats refreshLocation or sendAlert once the
 * permission is granted.
 */
package caldavex.nazarethillit;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the LocationListener for both providers, but its callbacks are empty. The
 * fix it uses is read through getLastKnownLocation in findLocation, not taken from the callbacks.
 */
public class Trouble2Activity extends AppCompatActivity implements LocationListener {
    /**
     * Request codes that onRequestPermissionsResult and onActivityResult switch on to tell the
     * callbacks apart, so they must stay distinct.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 255;
    private static final int SMS_PERMISSION_REQUEST = 254;
    private static final int LOCATION_SETTINGS_REQUEST = 99;
    /**
     * Set in onCreate and used by the inner tasks, dialogs and toasts as their context. Being
     * static, it holds the most recently created instance of this screen.
     */
    private static Activity currentActivity;
    /**
     * Static and shared with GeocodeTask, which writes it on a background thread. sendAlert and
     * ShortenUrlTask read it when they build the link and the message. It is set to a fixed
     * "unknown" text when there is no fix or no address is found.
     */
    public static String addressText = "";
    /**
     * Fix from the last refreshLocation. Null means no fix, and then sendAlert adds no lat/lon and
     * the message with the link is left empty.
     */
    private Location lastLocation;
    /**
     * Progress overlay added to the container in onCreate. ShortenUrlTask shows it in onPreExecute
     * and hides it in onPostExecute.
     */
    private LoadingDialog pd;

    /**
     * Sends message, split into as many SMS parts as needed, then message2 as a separate text when
     * it is not empty. On API 23 and up without SEND_SMS, it requests the permission and returns
     * false having sent nothing. A later grant reruns sendAlert from onRequestPermissionsResult.
     */
    private Boolean sendSms(String phone, String message, String message2){
        if(Build.VERSION.SDK_INT >= 23)
        {
            if (this.getApplicationContext().checkCallingOrSelfPermission("android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {
                        android.Manifest.permission.SEND_SMS
                }, SMS_PERMISSION_REQUEST);

                // ShortenUrlTask uses false to skip the remaining contacts and the success dialog.
                return false;
            }
        }

        SmsManager smsManager = SmsManager.getDefault();
        // One broadcast PendingIntent with the action "SMS_SENT" is reused for every part and for
        // the second text.
        PendingIntent sentPI = PendingIntent.getBroadcast(Trouble2Activity.this, 0,
                new Intent("SMS_SENT"), 0);

        // The first text, with the name and the address, may be longer than one SMS.
        ArrayList<String> parts = smsManager.divideMessage(message);
        // sendMultipartTextMessage takes one sent-intent per part, hence nCopies of the same
        // intent, sized to parts.size().
        smsManager.sendMultipartTextMessage(phone, null, parts, new ArrayList<>(Collections.nCopies(parts.size(), sentPI)), null);
        // message2 goes through sendTextMessage without divideMessage, so it is sent as a single
        // text.
        if(!message2.equals(""))
            smsManager.sendTextMessage(phone, null, message2, sentPI, null);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump's interceptors, including the Calligraphy font
        // set up in onCreate, apply to views inflated for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Walks from v up to the root, turning off child and padding clipping on v and on every
     * ViewGroup ancestor, so a child can draw outside its parents' bounds.
     */
    public void disableClipOnParents(View v) {
        if (v.getParent() == null)
            return;

        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setClipChildren(false);
            ((ViewGroup) v).setClipToPadding(false);
        }

        // The recursion stops at the first parent that is not a View.
        if (v.getParent() instanceof View)
            disableClipOnParents((View) v.getParent());
    }

    /**
     * Returns the last known fix, preferring GPS. The network provider is used only when GPS is
     * off or has no cached fix. It also starts updates (10 ms, 1 m minimums) on each provider it
     * reads. It returns null when there is no fix, while the permission is pending, or after an
     * exception.
     */
    public Location findLocation() {
        Location location = null;
        // Reset before any early return. A pending permission request then leaves it true, so
        // refreshLocation shows no "enable location" dialog. It also keeps the Boolean non-null
        // before refreshLocation unboxes it. The permission is asked for once per screen, so a
        // refusal is not asked again on each resume.
        locationAvailable = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (getApplicationContext().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                if (!locationAsked)
                    ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                    }, PERMISSION_REQUEST_LOCATION);
                locationAsked = true;

                return null;
            }
        }
        try {
            // Goes through the static currentActivity, so onCreate must have run before this is
            // called.
            LocationManager mLocationManager = (LocationManager) currentActivity.getApplicationContext().getSystemService(LOCATION_SERVICE);
            boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Both providers being off is the only case that sets locationAvailable to false, and
            // so the only case that makes refreshLocation offer the settings dialog.
            if (!isGPSEnabled && !isNetworkEnabled) {
                locationAvailable = false;
            } else {
                if (isGPSEnabled) {
                    // onLocationChanged ignores these updates. They only keep the provider
                    // requested until onPause removes them.
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            10,
                            1, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (mLocationManager != null) {
                        location = mLocationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
                if (isNetworkEnabled) {
                    // The network cache is read only when GPS produced no location, so a GPS fix
                    // is used whenever one exists.
                    if (location == null) {
                        mLocationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                10,
                                1, this);
                        Log.d("Network", "Network");
                        if (mLocationManager != null) {
                            location = mLocationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // location is declared outside the try, so a failure after the GPS read still returns
            // the GPS fix; a failure before it returns null.
            ex.printStackTrace();
        }
        return location;
    }

    public void close() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. refreshLocation rechecks the provider state itself.
        if (requestCode == LOCATION_SETTINGS_REQUEST) {
            refreshLocation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble2);
        // Must be assigned before LoadingDialog and the listeners below use it, and before
        // findLocation and the tasks run.
        currentActivity = this;
        pd = new LoadingDialog(currentActivity, "שולח אות מצוקה...");
        ((RelativeLayout) findViewById(R.id.container)).addView(pd.view);
        // The overlay stays hidden until ShortenUrlTask starts.
        pd.setVisible(false);
        ViewPump.Builder calligraphyConfig = ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath).build()));
        // ViewPump.init sets a process-wide configuration, and each of these screens sets it again
        // in its own onCreate.
        ViewPump.init(calligraphyConfig.build());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View topBar = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(topBar);

        TextView topTitle = (TextView) topBar.findViewById(R.id.title);
        topTitle.setText("לחצן מצוקה");
        View backButton = toolbar.findViewById(R.id.back);
        // btn2 in the top bar opens TroubleActivity so the saved details can be edited, then
        // closes this screen. TroubleActivity reopens this screen after saving.
        Button editDetailsButton = (Button) toolbar.findViewById(R.id.btn2);
        editDetailsButton.setVisibility(View.VISIBLE);
        editDetailsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), TroubleActivity.class);
                startActivity(intent);
                close();
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                close();
            }
        });
        topTitle.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                close();
            }
        });
    }

    /**
     * Boxed so that it starts as null. findLocation sets it on every call before refreshLocation
     * reads it.
     */
    private Boolean locationAvailable;
    private boolean locationAsked;

    /**
     * All four listener callbacks are empty. The listener exists only so requestLocationUpdates
     * and removeUpdates have a target.
     */
    @Override
    public void onLocationChanged(Location location) { }
    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only a grant retries. A refusal does nothing here, and because locationAsked is
            // already true, later resumes do not ask again.
            case PERMISSION_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshLocation();
                }
                return;
            }
            // A grant reruns the whole sendAlert, including a new shortening request, because
            // sendSms returned false before sending anything.
            case SMS_PERMISSION_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendAlert();
                } else {
                    // On refusal the user gets a toast and no SMS is sent to any contact.
                    Toast.makeText(currentActivity, "לא ניתן לשלוח הודעה על מיקומך", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume asks for the updates again.
        ((LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the settings screen or from the permission
        // dialog refreshes the fix and the address.
        refreshLocation();
        // The listener is set again on each resume. The branch below replaces it on devices
        // without telephony.
        Button alertButton = (Button) findViewById(R.id.alert);
        alertButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                sendAlert();
            }
        });
        // Without FEATURE_TELEPHONY, the alert button only shows a toast, so neither the
        // shortening request nor any SMS is attempted.
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
            alertButton.setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View view) {
                            Toast.makeText(currentActivity, "לא ניתן לשלוח SMS ממכשיר זה, ולכן לחצן המצוקה אינו פעיל", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Builds the report link from saved details and the current address, shortens it in the
     * background, and sends the SMS when that finishes. With names "A" and "B", phone "050" and no
     * fix, it gives ".../app/alert.php?name=A%20B&phone=050&location=" plus addressText, each value
     * URL-encoded. lat and lon are added only when a fix exists.
     */
    public void sendAlert() {
        SharedPreferences preferences = WebHelper.getPrefs(currentActivity);
        // Values that were never saved become empty, e.g. no names gives name=%20, since the
        // separating space is still encoded.
        String url = WebHelper.getSiteUrl() + "app/alert.php?name=" + Uri.encode(preferences.getString("etFName", "") + " " + preferences.getString("etLName", "")) + "&phone=" + Uri.encode(preferences.getString("etPhone", ""))
                + "&location=" + Uri.encode(addressText);
        // lat and lon are appended as Java double text, e.g. lat=32.7&lon=35.3, without
        // Uri.encode.
        if (lastLocation != null)
            url += "&lat=" + lastLocation.getLatitude() + "&lon=" + lastLocation.getLongitude();
        // Runs asynchronously. addressText and lastLocation are read again in
        // ShortenUrlTask.onPostExecute, so a refresh in between changes the message text.
        new ShortenUrlTask().execute(url);
    }


    /**
     * Reads a fix and reverse-geocodes it in the background, and addressText keeps its previous
     * value until GeocodeTask writes it. With no fix, it sets addressText to the unknown text.
     * Only when both providers are off does it also show a dialog that opens the system location
     * settings.
     */
    public void refreshLocation() {
        lastLocation = findLocation();
        if (lastLocation != null) {
            GeocodeTask task = new GeocodeTask(this);
            task.execute(lastLocation);
        } else {
            if(!locationAvailable) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        currentActivity);
                alertDialogBuilder.setTitle("לא ניתן לאתר את מיקומך");
                alertDialogBuilder
                        .setMessage("כדי שנוכל לאתר את מיקומך, אנא הפעל את שירותי המיקום.")
                        .setPositiveButton("הגדרות שרותי המיקום",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        // The return lands in onActivityResult under
                                        // LOCATION_SETTINGS_REQUEST.
                                        startActivityForResult(intent, LOCATION_SETTINGS_REQUEST);
                                    }
                                })
                        .setNegativeButton("סגור",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.show();
            }
            // Set even while a permission request is pending, so an alert sent before a fix
            // arrives reports an unknown location.
            addressText = "לא ידוע";
        }
    }

    /**
     * Reverse-geocodes a single Location, params[0], into the static addressText. Its return value
     * is only printed, and the activity reads the static field instead.
     */
    private class GeocodeTask extends AsyncTask<Location, Void, String> {
        Context context;

        /**
         * Receives the activity, which Geocoder uses for the device locale lookup.
         */
        public GeocodeTask(Context context) {
            super();
            this.context = context;
        }

        /**
         * Get a Geocoder instance, get the latitude and longitude
         * look up the address, and return it
         *
         * @params params One or more Location objects
         * @return A string containing the address of the current
         * location, "No address found" if no address can be found,
         * or an error message
         */
        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder =
                    new Geocoder(context, Locale.getDefault());
            // Get the current location from the input parameter list
            Location loc = params[0];
            // Create a list to contain the result address
            List<Address> addresses = null;
            // Try to get an address for the current location. Catch IO or network problems.
            try {
                /*
                 * Call the synchronous getFromLocation() method with the latitude and
                 * longitude of the current location. Return at most 1 address.
                 */
                addresses = geocoder.getFromLocation(loc.getLatitude(),
                        loc.getLongitude(), 1
                );
            } catch (IOException ioException) {
                // Catch network or other IO problems
                String errorString = "IO Exception trying to get address";
                Log.e("LocationSampleActivity",
                        "IO Exception in getFromLocation()");
                ioException.printStackTrace();
                // Both exception paths return without touching addressText, so it keeps its
                // previous value. Only an empty result sets it to the unknown text.
                return (errorString);
            } catch (IllegalArgumentException illegalArgumentException) {
                // Catch invalid latitude or longitude values
                String errorString = "לא ידוע";
                Log.e("LocationSampleActivity",
                        "Illegal arguments " +
                                Double.toString(loc.getLatitude()) +
                                " , " +
                                Double.toString(loc.getLongitude()) +
                                " passed to address service");
                illegalArgumentException.printStackTrace();
                return errorString;
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);
                /*
                 * Format the first line of address and, if available, the city.
                 */
                String addressText = address.getAddressLine(0);
                // Example: line "1 Main St" with locality "Springfield" gives "1 Main St,
                // Springfield". A null or empty locality leaves the line as it is.
                if (address.getLocality() != null && !address.getLocality().equals(""))
                    addressText += ", " + address.getLocality();
                // The local variable shadows the static field, so the class name is needed to
                // write the shared value.
                Trouble2Activity.addressText = addressText;
                return addressText;
            } else {
                Trouble2Activity.addressText = "לא ידוע";
                return "No address found";
            }
        }

        /**
         * Called once doInBackground() completes; prints the result.
         */
        @Override
        protected void onPostExecute(String address) {
            // The result goes only to standard output and is not used by the UI.
            System.out.println(address);
        }
    }

    /**
     * POSTs {"longUrl": "<report link>"} and returns the response body. On a non-200 status it
     * returns the error body, or null when there is none, and after an exception it returns null.
     */
    private class ShortenUrlTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri){
            String responseString = null;
            // JSONObject.quote escapes quotes and backslashes in the link, so the request body
            // stays valid JSON.
            String input = "{\"longUrl\": " + JSONObject.quote(uri[0]) + "}";
            URL url;
            try {
                // The endpoint can be overridden with the "shortenerUrl" system property.
                // Otherwise the built-in Google API address is used.
                url = new URL(System.getProperty("shortenerUrl", "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY"));
                HttpURLConnection conn;
                conn = (HttpURLConnection) url.openConnection();
                // 40-second connect and read timeouts. A timeout throws a SocketTimeoutException,
                // an IOException, which is caught below and yields null.
                conn.setReadTimeout(40000);
                conn.setConnectTimeout(40000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty( "Content-Type", "application/json");
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(input);
                writer.flush();
                // Closing the writer finishes the request body. getResponseCode then sends the
                // request and waits for the status.
                writer.close();
                os.close();
                int responseCode=conn.getResponseCode();
                InputStream is;
                // Only 200 counts as success. For other statuses the error body is returned, and
                // onPostExecute then fails to find an id in it.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // fetch the result
                    is = conn.getInputStream();
                } else {
                    // fetch the error message
                    is = conn.getErrorStream();
                    if (is == null)
                        return null;
                }
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(is));
                // Lines are joined with no separators, which does not change how the JSON parses.
                StringBuffer responseBuffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    responseBuffer.append(line);
                }
                responseString = responseBuffer.toString();
                reader.close();
                // Skipped when an exception is thrown above, in which case responseString stays
                // null.
                conn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            // The overlay is hidden before parsing, so it also disappears when the send fails.
            pd.hide(true);
            SharedPreferences preferences = WebHelper.getPrefs(currentActivity);
            try {
                JSONObject json = new JSONObject(responseString == null ? "" : responseString);
                // "id" is the shortened link. No response, or one without it, throws JSONException:
                // no SMS is sent, and the user is told so.
                String shortUrl = json.getString("id");
                // Example: names "A" and "B" give "A B", then the fixed text, then addressText as
                // it is at this moment. That may be the unknown text if geocoding has not
                // finished.
                String message = preferences.getString("etFName", "") + " " + preferences.getString("etLName", "") + " נמצא במצוקה במקום " + addressText + ".";
                String message2 = "";
                // The link is sent only with a fix. The shortening response still needs an id even
                // without a fix, because it is read above either way.
                if(lastLocation!=null)
                    message2 = " פרטים נוספים: " + shortUrl;
                // Contact 1 is always tried, and TroubleActivity does not save details while it is
                // empty.
                Boolean result = sendSms(preferences.getString("etContactPhone1", ""), message, message2);
                // Contacts 2 and 3, and the success dialog, follow only when the first send got
                // past the permission check. Their own results are ignored.
                if(result){
                    if(!preferences.getString("etContactPhone2", "").isEmpty())
                        sendSms(preferences.getString("etContactPhone2", ""), message, message2);
                    if(!preferences.getString("etContactPhone3", "").isEmpty())
                        sendSms(preferences.getString("etContactPhone3", ""), message, message2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                    builder.setTitle("אות המצוקה נשלח בהצלחה!");
                    builder.setPositiveButton("אישור",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    builder.setIcon(android.R.drawable.ic_dialog_info);

                    builder.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the response is missing, is not JSON, or has no "id". No SMS is
                // sent in that case.
                Toast.makeText(currentActivity, "לא ניתן לשלוח הודעה על מיקומך", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the overlay covers the screen during
            // the network request.
            pd.show();
        }
    }
}
