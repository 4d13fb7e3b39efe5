/*
 * Base for the Robolectric tests. Before each test it points the app's URLs at the shared servers
 * and prepares what a phone would provide. Its helpers chain: a tap or a link starts an intent,
 * open builds the screen from that intent, and pick combines a tap, a filter, an item click and a
 * resume of the form.
 */
package caldavex.nazarethillit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.internal.FacebookInitProvider;

import java.io.IOException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Servers;

/**
 * The host's part, as a phone does it: the servers' stand-in on loopback with the settings pointed
 * at it, the install-time permission, the Facebook SDK's content provider and the WebView's cookie
 * sync. Background tasks run at once, so that their answers are on the screen when a step returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one set of servers serves every test in the JVM and keeps its users, reports and
     * links across tests. Tests therefore compare sizes before and after a step.
     */
    static Servers servers;
    Application app;

    @Before
    public void startHost() throws IOException {
        if (servers == null) {
            servers = new Servers(0);
        }
        // Reset before every test, since a test such as the failed-shortening one overrides
        // shortenerUrl.
        System.setProperty("siteUrl", servers.url());
        System.setProperty("apiBaseUrl", servers.url() + "api/");
        System.setProperty("shortenerUrl", servers.url() + "shortener");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // A phone's WebView sets this up as it starts; Robolectric's does not.
        CookieSyncManager.createInstance(app);
        // Runs each AsyncTask's background work on the calling thread, so only the posted
        // onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the screen that the app asked for last, as Android would, and checks that it is screen. */
    <T extends Activity> T open(Class<T> screen) {
        // Pops the intent, so each started screen is opened once. If nothing was started, the
        // intent is null and the next line throws a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and visible, so the screen's onResume code has run
        // before the test uses it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    MainActivity home() {
        // No intent extras are passed, so MainActivity loads the home page.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the view and lets the answers of the work that it started reach the screen. */
    static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        // Drains the main looper so that messages posted during the tap run, such as
        // onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text without tapping, so a field that opens a list on tap can be filled directly.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps the field, filters the list that opens by query, picks its one match and returns to form. */
    <T extends StreetActivity> void pick(Activity form, int field, Class<T> list, String query) {
        click(form, field);
        T screen = open(list);
        ((SearchView) screen.findViewById(R.id.search)).setQuery(query, false);
        ListView items = screen.findViewById(R.id.listView1);
        assertEquals(1, items.getCount());
        shadowOf(items).performItemClick(0);
        // Picking an item must finish the list screen.
        assertTrue(screen.isFinishing());
        // Resuming by hand lets the form's onResume read the choice back from preferences, as
        // MokedActivity does for the street.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
    }
}
