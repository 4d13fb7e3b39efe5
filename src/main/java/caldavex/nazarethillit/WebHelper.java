/*
 * Routes every link a page in the app's WebView tries to open to a matching action: a dial, share,
 * clipboard, SMS or contact intent, one of the app's screens, a calendar entry fetched in the
 * background, or a new in-app browser screen. setupWebView wires a WebView so that each navigation
 * goes to openUrl. It also drives a pull-to-refresh spinner from page start and finish, and
 * answers file inputs with a chooser whose result comes back through onFileChooserResult. The
 * static filePathCallback and imagePath carry state from the chooser to that result, so the
 * hosting activity must forward its request-code-1 result. Stored preferences, the saved hash and
 * server addresses are read through small static getters.
 */
package caldavex.nazarethillit;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and there is no instance state, so every caller shares the same pending
 * chooser callback and photo path.
 */
public class WebHelper {

    public static ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback of the page's current file input; set in onShowFileChooser, then answered
     * and cleared in onFileChooserResult. Only one is held, so a new chooser first answers the old
     * one with null.
     */
    public static ValueCallback<Uri[]> filePathCallback;
    /**
     * Path, with a file: prefix, of the temp photo the camera was told to write; used as the
     * result when the chooser returns OK without a data Uri.
     */
    public static String imagePath;

    // Facebook
    public static ShareDialog shareDialog;

    /**
     * Every key the helpers read and write (fname, lname, phone, etFName, etPhone,
     * etContactPhone1, moked_hash) lives in this one private preferences file.
     */
    public static SharedPreferences getPrefs(Activity context) {
        return context.getSharedPreferences("nazarethillitDB", Context.MODE_PRIVATE);
    }

    /**
     * The first replace keeps the question mark so later parameters still parse: "/p?app=1&x=2"
     * becomes "/p?&x=2", and "/p?x=2&app=1" becomes "/p?x=2".
     */
    public static String removeAppParam(String url) {
        return url.replace("?app=1", "?").replace("&app=1", "");
    }

    /**
     * Branches are tested top to bottom and the first match wins, so order matters: a URL holding
     * both ".pdf" and "closeactivity=1" goes to the viewer, not to finish(). Branches that return
     * do all their own work; the rest only build an intent, which the single startActivity at the
     * end launches.
     */
    public static void openUrl(Activity context, String url) {
        Intent intent;
        // Handle click on phone number link
        if(url.startsWith("tel:")){
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        }
        // Handle click on WhatsApp share link
        else if(url.startsWith("whatsapp://")){
            // Only the app marker is stripped; if no app handles the scheme, the user gets a toast
            // instead of an exception.
            url = removeAppParam(url);

            try {
                Log.d("share whatsapp", url);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e){
                Toast.makeText(context, "WhatsApp לא מותקנת אפליקציית על המכשיר", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Handle click on Facebook share link
        else if(url.contains("facebook") && url.contains("sharer")){

            String sharedUrl = removeAppParam(Uri.parse(url).getQueryParameter("u"));
            shareDialog = new ShareDialog(context);
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(sharedUrl))
                        .build();
                shareDialog.show(content);
                return;
            }
            // Fallback to base browser
            else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        }
        // Handle click on "Report" button
        else if(url.equals("report") || url.contains("report-app")){

            // Check if user is logged in
            SharedPreferences prefs = getPrefs(context);
            String fName = prefs.getString("fname", "");
            String lName = prefs.getString("lname", "");
            String phone = prefs.getString("phone", "");

            Class passClass;
            // If any of the three stored fields is empty, the user is sent to settings first; the
            // report screen opens only when all are present.
            if(fName.length() == 0 || lName.length() == 0 || phone.length() == 0){
                passClass = SettingsActivity.class;
            }
            else{
                passClass = MokedActivity.class;
            }

            Intent passIntent = new Intent(context, passClass);
            context.startActivity(passIntent);
            return;
        }
        // Handle click on "Settings" button
        else if(url.contains("settings-app")){

            Class passClass = SettingsActivity.class;

            Intent passIntent = new Intent(context, passClass);
            context.startActivity(passIntent);
            return;
        }
        // Handle click on "Alert" button
        else if(url.contains("alert-app")){

            Class passClass;
            // Check if user is logged in
            SharedPreferences prefs = getPrefs(context);
            // These keys differ from the report check: first name, phone and first contact phone
            // must all be set to open Trouble2Activity, otherwise TroubleActivity opens.
            String firstName = prefs.getString("etFName", "");
            String phone = prefs.getString("etPhone", "");
            String contactPhone1 = prefs.getString("etContactPhone1", "");
            if(!firstName.equals("") && !phone.equals("") && !contactPhone1.equals("")){
                passClass = Trouble2Activity.class;
            }
            else{
                passClass = TroubleActivity.class;
            }

            Intent passIntent = new Intent(context, passClass);
            context.startActivity(passIntent);
            return;
        }
        // Handle click on "moked call" button
        else if(url.contains("moked-call-app")){
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:031234567"));
        }
        // Handle click on "event" button
        else if (url.contains("get.events.php")) {

            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");

            // Run calendar load on background
            new EventFetchTask(context).execute(id);

            return;
        }
        // Handle click on pdf link ender
        else if(url.contains(".pdf") && !url.contains("drive.google.com") && !url.contains("binaapdf=1")) {
            // Open PDF file in the Google Drive viewer
            url = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url);
            // The rewritten URL contains the host this branch excludes, so the recursive call does
            // not come back here.
            WebHelper.openUrl(context, url);
            return;
        }
        // Handle click that closes the activity
        else if(url.contains("closeactivity=1")){
            context.finish();
            return;
        }
        // Handle click on blank target with special ending tag
        else if(url.contains("blank=1")) {
            // The whole URL, marker included, goes to the system's view handler rather than to the
            // in-app browser.
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
        }
        // Handle click on link whose target is given in the "blank" parameter
        else if(url.contains("?blank=")) {
            Uri uri = Uri.parse(url);
            String endUrl = uri.getQueryParameter("blank");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(endUrl));
        }
        // Handle click on intent waze link
        else if(url.contains("waze://")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app handles the link, the store listing for that package opens instead.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.waze"));
                context.startActivity(intent);
            }
            return;
        }
        // Handle click for making copy to clipboard
        else if(url.contains("copytoclipboard=1")) {

            Uri uri = Uri.parse(url);
            // The copy_txt parameter is the exact text placed on the clipboard.
            String toCopy = uri.getQueryParameter("copy_txt");
            copyToClipboard(context, toCopy);
            return;
        }
        else if(url.contains("smssent=1")) {

            Uri uri = Uri.parse(url);
            // Only the recipient from sms_to is passed on; the link carries no message body.
            String smsTo = uri.getQueryParameter("sms_to");
            sendSms(context, smsTo);
            return;
        }
        else if(url.contains("addcontact=1")){

            Uri uri = Uri.parse(url);
            // Each absent parameter yields null for that extra.
            String name = uri.getQueryParameter("name_txt");
            String mobile = uri.getQueryParameter("mobile_txt");
            String email = uri.getQueryParameter("email_txt");

            addContact(context, name, mobile, email);
            return;
        }
        // Handle click on Email link
        else if(url.startsWith("mailto:")){
            url = removeAppParam(url);
            // Mail links drop the app marker and go to a send-to handler.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        }
        // Handle click on blank target
        else if(url.startsWith("blank:")){
            String[] spliter = url.split(":");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(spliter[1] + ":" + spliter[2]));
            context.startActivity(intent);
            return;
        }
        // Handle click on geo location link
        else if(url.startsWith("geo:")){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Handle click on waze location link
        else if(url.startsWith("waze:")){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Handle other session links
        else{
            // Override with web browser
            if(url.contains("webbrowser=1")){
                // Each ordinary link opens a new activity that receives the URL as the url extra,
                // rather than loading in the current WebView; webbrowser=1 picks
                // WebbrowserActivity.
                intent = new Intent(context, WebbrowserActivity.class);
            }
            else {
                intent = new Intent(context, BrowserActivity.class);
            }
            intent.putExtra("url", url);
        }

        // Reached only by branches that built an intent without returning.
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String toCopy){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is what the system shows for the clip; the toast confirms the copy.
        ClipData clip = ClipData.newPlainText("הועתק", toCopy);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "הועתק ללוח", Toast.LENGTH_SHORT).show();
    }

    public static void addContact(Context context, String name, String mobile, String email){
        // Opens the contacts app's insert form prefilled; nothing is saved until the user confirms
        // there.
        Intent i = new Intent(ContactsContract.Intents.Insert.ACTION);
        i.setType(ContactsContract.Contacts.CONTENT_TYPE);
        i.putExtra(ContactsContract.Intents.Insert.NAME, name);
        i.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
        i.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        context.startActivity(i);
    }

    /**
     * Must run after the activity's layout is set, since it looks up R.id.swipeContainer, and on
     * MainActivity R.id.splash once a page finishes. showTitle decides whether each finished
     * page's title becomes the activity title.
     */
    public static void setupWebView(final WebView view, final Activity activity, final Boolean showTitle) {

        // Cookie manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // From API 21, cookies from other sites are accepted per WebView; older versions only
            // have the global switch.
            cookieManager.setAcceptThirdPartyCookies(view, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setAllowFileAccess(true);

        // Enable mixed mode on Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so HTTP resources load inside HTTPS
            // pages.
            view.getSettings().setMixedContentMode(0);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Enable hardware acceleration on Kitkat
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Disable hardware acceleration on lower versions
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        view.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // From API 23 the camera and storage permissions are requested one per tap, with
                // request codes 224 and 223. Returning false means this callback will not be
                // answered, so the user taps the file input again once a permission is granted.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (activity.checkCallingOrSelfPermission(CAMERA)
                        != PackageManager.PERMISSION_GRANTED)) {

                    String[] permission_list = new String[1];
                    permission_list[0] = CAMERA;
                    ActivityCompat.requestPermissions(activity, permission_list, 224);

                    return false;
                } else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (activity.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)) {

                    String[] permission_list = new String[1];
                    permission_list[0] = WRITE_EXTERNAL_STORAGE;
                    ActivityCompat.requestPermissions(activity, permission_list, 223);

                    return false;
                }

                // An earlier unanswered callback gets null, so that page stops waiting before the
                // new callback is stored.
                if (WebHelper.filePathCallback != null) {
                    WebHelper.filePathCallback.onReceiveValue(null);
                }
                WebHelper.filePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only if some app handles capture and a target file
                // could be made; otherwise the chooser lists only content pickers.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", "file:" + photoFile.getAbsolutePath());
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("ERR", "Image file creation failed", ex);
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // onFileChooserResult parses this file: path back into a Uri when the
                        // camera returns no data Uri.
                        imagePath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent intentArray[];
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                // Request code 1 is the only one onFileChooserResult accepts; the hosting activity
                // must forward its result there.
                activity.startActivityForResult(chooserIntent, 1);

                return true;
            }
        });

        final SwipeRefreshLayout container = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
        container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                view.reload();
            }
        });
        container.setEnabled(true);
        // Spins right away because the first load is about to begin; onPageFinished stops it, and
        // a pull reloads the page.
        container.setRefreshing(true);
        container.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        view.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Flushes cookies to storage after each page so sessions survive an app restart.
                CookieSyncManager.getInstance().sync();
                container.setRefreshing(false);

                // Change URL bar title
                if(showTitle){
                    activity.setTitle(view.getTitle());
                }

                if(activity instanceof MainActivity){
                    // The splash view is looked up only on MainActivity and is hidden after the
                    // first finished page.
                    activity.findViewById(R.id.splash).setVisibility(View.GONE);
                }

                // Stop resfresh for pdf file - pdf viewer will handle loading
                if(url.contains(".pdf")){
                    // Pull-to-refresh stays disabled for this WebView after a PDF page, since
                    // nothing in this class enables it again.
                    container.setEnabled(false);
                    container.setRefreshing(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each new navigation restarts the spinner that onPageFinished stops.
                container.setRefreshing(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link navigation goes to openUrl and is not followed in place, so ordinary
                // links open a new activity.
                WebHelper.openUrl(activity, url);
                return true;
            }


        });

    }

    // The file chooser of setupWebView (request code 1) answers in the hosting activity's
    // onActivityResult, which hands it on here: the chosen file, else the camera's photo, or null on cancel.
    public static void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or no pending callback, is ignored.
        if (requestCode != 1 || filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // When OK, the chosen Uri from data is used; when data carries no Uri, as with a
            // camera told to write to EXTRA_OUTPUT, the stored imagePath is used. A cancel leaves
            // results null, which tells the page no file was chosen.
            results = new Uri[]{data != null && data.getData() != null ? data.getData() : Uri.parse(imagePath)};
        }
        filePathCallback.onReceiveValue(results);
        // Cleared so a later code-1 result cannot answer the same input twice.
        filePathCallback = null;
    }

    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        return imageFile;
    }

    public static String getMokedHash(Activity activity){
        // Get existing token
        SharedPreferences prefs = getPrefs(activity);
        // Returns an empty string when nothing has been saved.
        return prefs.getString("moked_hash", "");
    }


    public static void saveMokedHash(Activity activity, String hash){
        SharedPreferences prefs = getPrefs(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("moked_hash", hash);
        // commit writes synchronously, so the hash is on disk before this returns.
        editor.commit();
    }

    public static String getAppVersion(){
        // Fixed string, not read from the package info.
        return "1.0";
    }

    public static void sendSms(Activity activity, String phone) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The legacy SMS type with the address extra prefills only the recipient.
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", phone);

        activity.startActivity(intent);
    }

    /**
     * AsyncTask steps run in order: onPreExecute adds a loading view on the UI thread,
     * doInBackground fetches the event on a worker thread, and onPostExecute hides the view and
     * opens the calendar editor. execute takes the event id as its only argument.
     */
    public static class EventFetchTask extends AsyncTask<String, String, JSONObject> {

        Activity activity;
        /**
         * Created in onPreExecute; onPostExecute relies on it being set already.
         */
        LoadingDialog progressDialog;

        protected EventFetchTask(Activity activity){
            this.activity = activity;
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            ApiClient apiClient = new ApiClient();

            // Sends username, userpass and id as a GET to the site's get.events.php. args[0] is
            // the id passed to execute, which is null when the link had no id parameter.
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("username", WebHelper.getUsername());
            hashMap.put("userpass", WebHelper.getPassword());
            hashMap.put("id", args[0]);

            Log.d("events", "url: " + WebHelper.getSiteUrl() + "app/get.events.php");
            Log.d("events", "id: " + args[0]);

            // Fetch event details
            JSONObject json = apiClient.makeRequest(WebHelper.getSiteUrl() + "app/get.events.php", "GET", hashMap);
            Log.d("Create Response", json.toString());

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.hide(true);

            try {
                // The response must hold an item object with e_date, e_time, e_name and
                // e_locationName; a missing key lands in the catch with the error toast.
                JSONObject item = result.getJSONObject("item");

                String formatIn = "yyyy-MM-dd HH:mm";
                String eTime = item.getString("e_time");
                // An empty time defaults to noon, so an e_date in yyyy-MM-dd form with an empty
                // e_time becomes "yyyy-MM-dd 12:00", parsed in the device's time zone.
                if(eTime.equals("")){
                    eTime = "12:00";
                }
                String dateTime = item.getString("e_date") + " " + eTime;
                SimpleDateFormat dateFormat = new SimpleDateFormat(formatIn);
                long startMillis = dateFormat.parse(dateTime).getTime();

                Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                calendarIntent.setType("vnd.android.cursor.item/event");
                // Begin and end are the same instant and the event recurs yearly; the user edits
                // and saves it in the calendar app.
                calendarIntent.putExtra("beginTime", startMillis);
                calendarIntent.putExtra("allDay", false);
                calendarIntent.putExtra("rrule", "FREQ=YEARLY");
                calendarIntent.putExtra("endTime", startMillis);
                // fromHtml turns tags and entities in the server text into plain text.
                calendarIntent.putExtra("eventLocation", Html.fromHtml(item.getString("e_locationName")).toString());
                calendarIntent.putExtra("title", Html.fromHtml(item.getString("e_name")).toString());
                this.activity.startActivity(calendarIntent);

                // The toast appears as soon as the editor is launched, whether or not the user
                // then saves.
                Toast.makeText(activity, "האירוע נשמר ללוח השנה שלך", Toast.LENGTH_SHORT).show();
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
                Toast.makeText(activity, "לא ניתן לשמור את האירוע ללוח השנה שלך", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The current activity needs a RelativeLayout with id content_article; the dialog's
            // view is laid over it.
            progressDialog = new LoadingDialog(activity, "טוען את פרטי האירוע...");

            RelativeLayout content = (RelativeLayout) activity.findViewById(R.id.content_article);
            content.addView(progressDialog.view);
        }
    }

    public static String getUsername(){
        return "YOUR_USERNAME";
    }

    public static String getPassword(){
        return "YOUR_PASSWORD";
    }

    public static String getAppToken() {
        return "YOUR_APP_TOKEN";
    }

    public static String getSitePath(){
        return "";
    }

    public static String getSiteUrl(){
        // The siteUrl system property overrides the default base; getSitePath is appended, and the
        // event fetch adds app/get.events.php to the result.
        return System.getProperty("siteUrl", "https://www.municipality.example/") + getSitePath();
    }

    public static String getApiBaseUrl(){
        // The apiBaseUrl system property overrides the default base.
        return System.getProperty("apiBaseUrl", "https://callcenter.vendor.example/api/");
    }

    public static String getUploadUrl(){
        return "https://uploads.vendor.example/upload.php?folder_name=city.example";
    }

    public static String getUploadsBaseUrl(){
        return "https://uploads.vendor.example/city.example/";
    }
}
