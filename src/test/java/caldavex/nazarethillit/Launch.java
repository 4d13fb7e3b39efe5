/*
 * Runs as a JUnit test so that it gets AppTest's setup. It then follows the chain of screens the
 * app starts and prints them, instead of asserting anything.
 */
package caldavex.nazarethillit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, not a test: mvn -q test -Dtest=Launch [-Dlink=URL] [-Dtap=URL]. It opens the app as
 * the launcher does, or on -Dlink as a deep link, taps -Dtap in the first page, starts each screen
 * that the app starts and prints it, its page and every intent handed to another app.
 */
public class Launch extends AppTest {

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link", "");
        String tap = System.getProperty("tap", "");
        // Without -Dlink the launcher intent is used; a link becomes an ACTION_VIEW intent with
        // that data.
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        System.out.println("stand-in: " + servers.url());
        System.out.println("screen: SplashActivity " + intent);
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Pops started intents until none are left. Screens started while an earlier screen is
        // being built are picked up by the same loop.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // An intent without a component, or one for another package, is only printed and never
            // built.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("handed to another app: " + next + " " + next.getExtras());
                continue;
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("screen: " + screen.getSimpleName());
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            WebView web = activity.findViewById(R.id.webView);
            if (web != null) {
                System.out.println("page: " + shadowOf(web).getLastLoadedUrl());
                // The tap goes through the WebView's client, as a link click would. It is used
                // once, on the first screen that has a WebView.
                if (!tap.isEmpty()) {
                    System.out.println("tap: " + tap);
                    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap);
                    tap = "";
                    // Idling lets work started by the tap finish and start its screen before the
                    // loop looks for the next intent.
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }
}
