/*
 * Robolectric tests of the app's web screens: each test starts screens, then checks the URL the
 * WebView last loaded, or hands a URL to WebHelper.openUrl and checks the Intent that comes out of
 * it. Expected addresses are built from servers.url(), so every page and API call points at the
 * local test server. The helpers page, follow and install are shared by all tests, and follow
 * drains the main looper before it reads the next started activity. Order inside a test matters:
 * preferences written part way through change which screen a later link opens, and
 * checkActivities(true) makes every later launch need an activity that resolves.
 */
package caldavex.nazarethillit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookActivity;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * home(), open(), app and servers come from AppTest.
 */
public class WebTest extends AppTest {

    /**
     * The shadow WebView only records the URL it was asked to load, so tests compare addresses
     * without any network traffic.
     */
    static String page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theAppOpensOnTheHomePage() {
        // The splash screen runs before MainActivity opens, and the home page is expected to be
        // the base URL with ?app=1 added.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = open(MainActivity.class);
        assertEquals(servers.url() + "?app=1", page(main));

        WebView web = main.findViewById(R.id.webView);
        // The shadow never finishes a load by itself, so onPageFinished is called by hand; only
        // after that is the splash view expected to be GONE.
        shadowOf(web).getWebViewClient().onPageFinished(web, page(main));
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void aDeepLinkOpensItsPage() {
        // A link to the site's /news path is mapped onto the server base, with a trailing slash
        // and ?app=1 added.
        Uri link = Uri.parse("https://www.municipality.example/news");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        assertEquals(servers.url() + "news/?app=1", page(open(MainActivity.class)));

        // A url parameter carries a full, encoded address, which is expected to load exactly as
        // given, with no ?app=1.
        Uri shared = Uri.parse("https://www.municipality.example/?url=" + Uri.encode(servers.url() + "events"));
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, shared)).setup();
        assertEquals(servers.url() + "events", page(open(MainActivity.class)));
    }

    @Test
    public void pullingDownReloadsThePage() {
        MainActivity main = home();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read by reflection; this ties the test to the library's field name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(1, shadowOf((WebView) main.findViewById(R.id.webView)).getReloadInvocations());
    }

    /**
     * Idling the main looper runs any work openUrl posted. getNextStartedActivity takes the intent
     * off the queue, and gives null when nothing was started.
     */
    Intent follow(Activity screen, String url) {
        WebHelper.openUrl(screen, url);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Registers a made-up resolver entry so the package manager can resolve intent. This matters
     * once checkActivities(true) is on, because launching an intent that resolves to nothing then
     * throws.
     */
    void install(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app.example";
        info.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void eachKindOfLinkGoesToItsScreenOrApp() {
        MainActivity main = home();
        String site = servers.url();
        assertEquals(Intent.ACTION_DIAL, follow(main, "tel:046000000").getAction());
        // A site path ending in moked-call-app is expected to dial a fixed number, not the page's
        // own address.
        assertEquals("tel:031234567", follow(main, site + "moked-call-app").getDataString());
        assertEquals(Intent.ACTION_SENDTO, follow(main, "mailto:info@municipality.example").getAction());
        assertEquals("geo:32.7,35.3", follow(main, "geo:32.7,35.3").getDataString());
        assertEquals("waze:?ll=32.7,35.3", follow(main, "waze:?ll=32.7,35.3").getDataString());
        // With blank=1 the page itself is handed out, while a blank value that holds a URL, or the
        // blank: prefix, hands out that inner URL instead.
        assertEquals(site + "map?blank=1", follow(main, site + "map?blank=1").getDataString());
        assertEquals("https://other.example/a", follow(main, site + "go?blank=https://other.example/a").getDataString());
        assertEquals("https://other.example/b", follow(main, "blank:https://other.example/b").getDataString());
        // The sms_to value is expected in the address extra.
        assertEquals("050", follow(main, site + "?smssent=1&sms_to=050").getStringExtra("address"));
        Intent contact = follow(main, site + "?addcontact=1&name_txt=דנה&mobile_txt=050&email_txt=d@example.org");
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("050", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // openUrl is called directly because no activity is expected here, only a clipboard write.
        WebHelper.openUrl(main, site + "?copytoclipboard=1&copy_txt=04-6000000");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("04-6000000", clipboard.getPrimaryClip().getItemAt(0).getText());

        // A PDF opens in BrowserActivity through an embedded viewer URL that wraps the encoded
        // file address; ordinary site pages get their plain URL in the url extra.
        Intent pdf = follow(main, site + "files/guide.pdf");
        assertEquals(BrowserActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("url").contains("viewer?embedded=true&url=" + Uri.encode(site + "files/guide.pdf")));
        assertEquals(site + "news", follow(main, site + "news").getStringExtra("url"));
        assertEquals(WebbrowserActivity.class.getName(), follow(main, site + "?webbrowser=1").getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), follow(main, site + "settings-app").getComponent().getClassName());

        // While the name and phone preferences are unset, a report link leads to SettingsActivity.
        // commit() writes the values synchronously, so the next follow already sees them and opens
        // MokedActivity.
        assertEquals(SettingsActivity.class.getName(), follow(main, "report").getComponent().getClassName());
        WebHelper.getPrefs(main).edit().putString("fname", "דנה").putString("lname", "כהן").putString("phone", "050").commit();
        assertEquals(MokedActivity.class.getName(), follow(main, site + "report-app").getComponent().getClassName());

        // The same pattern holds for alerts: TroubleActivity before the etFName, etPhone and
        // etContactPhone1 preferences exist, Trouble2Activity after.
        assertEquals(TroubleActivity.class.getName(), follow(main, site + "alert-app").getComponent().getClassName());
        WebHelper.getPrefs(main).edit().putString("etFName", "דנה").putString("etPhone", "050").putString("etContactPhone1", "052").commit();
        assertEquals(Trouble2Activity.class.getName(), follow(main, site + "alert-app").getComponent().getClassName());

        shadowOf(app).checkActivities(true);
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
        assertEquals("market://details?id=com.waze", follow(main, "waze://?ll=32.7,35.3").getDataString());
        WebHelper.openUrl(main, "whatsapp://send?text=" + site + "?app=1");
        assertEquals("WhatsApp לא מותקנת אפליקציית על המכשיר", ShadowToast.getTextOfLatestToast());
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text=" + site + "?")));
        // The shared text loses its app=1, leaving the address ending in "?".
        assertEquals("whatsapp://send?text=" + site + "?", follow(main, "whatsapp://send?text=" + site + "?app=1").getDataString());

        assertFalse(main.isFinishing());
        // This runs last because the screen is finishing after it.
        WebHelper.openUrl(main, site + "?closeactivity=1");
        assertTrue(main.isFinishing());
    }

    @Test
    public void linksOpenInTheBrowserScreens() {
        String url = servers.url() + "news";
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, page(browser));

        WebbrowserActivity titled = Robolectric.buildActivity(WebbrowserActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = titled.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The test compares against whatever title the shadow WebView reports, so it checks that
        // the title is copied, not what it says.
        assertEquals(web.getTitle(), titled.getSupportActionBar().getTitle());
    }

    @Test
    public void anEventIsAddedToTheCalendarOrFails() throws Exception {
        MainActivity main = home();
        // Event 1 is fetched from the server and must become a calendar insert intent.
        Intent event = follow(main, servers.url() + "app/get.events.php?id=1");
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("הופעה בפארק העירוני", event.getStringExtra("title"));
        // The expected start is 2027-01-14 19:30 parsed in the device's default time zone, so the
        // app must read the date and time as local time too.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-01-14 19:30").getTime(), event.getLongExtra("beginTime", 0));

        // For an unknown id nothing starts, so follow gives null, and a toast is shown.
        assertNull(follow(main, servers.url() + "app/get.events.php?id=99"));
        assertEquals("לא ניתן לשמור את האירוע ללוח השנה שלך", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageIsSharedToFacebook() {
        // A share link must open FacebookActivity, with app=1 removed from the shared link, which
        // leaves "news/?".
        Intent share = follow(home(), "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(servers.url() + "news/?app=1"));
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        Bundle shared = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals(servers.url() + "news/?", shared.getString("link"));
    }

    @Test
    public void aChosenFileReachesTheForm() {
        MainActivity main = home();
        // With the permissions granted and a camera intent installed, the chooser can launch
        // without a prompt and without throwing.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        WebView web = main.findViewById(R.id.webView);
        // A lambda can only capture effectively final locals, so a one-slot array holds the last
        // value the form received.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> form = files -> chosen[0] = files;
        Uri file = Uri.parse("content://media/external/images/1");

        // The chrome client must return true to claim the callback.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, form, null));
        // The intent that was started is passed back so that Robolectric routes the result to the
        // request the activity made; the Uri in the result is expected to reach the form.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, form, null);
        // A result that carries no Intent is expected to deliver the path held in
        // WebHelper.imagePath instead.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.parse(WebHelper.imagePath)}, chosen[0]);
    }
}
