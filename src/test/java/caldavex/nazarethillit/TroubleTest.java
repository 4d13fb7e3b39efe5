/*
 * Tests the emergency flow: the form that saves the user and two contacts, and the alert screen
 * that finds a place, shortens a link and texts each contact. The class's shadows record every
 * sent text and answer any geocoding request with one address. @Before gives the phone telephony
 * and turns both location providers on; each test then grants permissions or turns features off as
 * it needs.
 */
package caldavex.nazarethillit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Both shadows apply to every test in this class and to no other test class.
 */
@Config(shadows = {TroubleTest.SentTexts.class, TroubleTest.StreetGeocoder.class})
public class TroubleTest extends AppTest {

    /** The phone's SMS service, keeping every text sent rather than only the last. */
    @Implements(SmsManager.class)
    public static class SentTexts extends ShadowSmsManager {
        static final List<String> texts = new ArrayList<>();

        /** SmsManager's default instance is made once, under the shadows of the first test that touched it. */
        @Implementation
        protected static SmsManager getDefault() {
            // Builds a new SmsManager for subscription 1 on each call instead of returning a
            // cached default, so the shadow now in force handles it.
            return ReflectionHelpers.callConstructor(SmsManager.class,
                    ClassParameter.from(Context.class, null), ClassParameter.from(int.class, 1));
        }

        /** A phone sends no single text longer than one SMS: 70 letters of Hebrew. */
        @Override
        @Implementation
        protected void sendTextMessage(String to, String center, String text, PendingIntent sent, PendingIntent delivered) {
            // Longer single texts are dropped, so an alert that puts everything in one text over
            // 70 characters would record nothing.
            if (text.length() <= 70) {
                texts.add(to + ":" + text);
            }
        }

        @Override
        @Implementation
        protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts, ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
            // The parts are joined back into one entry, so a split text counts once.
            texts.add(to + ":" + String.join("", parts));
        }
    }

    /** The phone's geocoding service, which knows one address. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and max; any fix resolves to this one address.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "שדרות יצחק רבין 12, קומה 3, דירה 14");
            address.setLocality("נוף הגליל");
            return Collections.singletonList(address);
        }
    }

    // The phone's LocationManager. Its shadow sets the providers and last fixes and lists the
    // registered listeners.
    LocationManager locations;

    @Before
    public void aPhoneWithTelephonyAndLocation() {
        // Removes texts left by earlier tests.
        SentTexts.texts.clear();
        // With telephony on, the alert tries to text; aPhoneWithoutTelephonyOnlyToasts turns it
        // off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    TroubleActivity form() {
        // The "alert-app" link opens TroubleActivity. The contacts are left empty for each test to
        // fill.
        WebHelper.openUrl(home(), servers.url() + "alert-app");
        TroubleActivity form = open(TroubleActivity.class);
        type(form, R.id.etFName, "דנה");
        type(form, R.id.etLName, "כהן");
        type(form, R.id.etPhone, "0501234567");
        return form;
    }

    /** The user's details and two contacts, saved through the form, with the alert screen open. */
    Trouble2Activity alertScreen() {
        TroubleActivity form = form();
        type(form, R.id.etContactPhone1, "0521111111");
        type(form, R.id.etContactPhone2, "0532222222");
        // A valid form finishes and starts Trouble2Activity.
        click(form, R.id.submit);
        assertTrue(form.isFinishing());
        return open(Trouble2Activity.class);
    }

    @Test
    public void detailsAreSavedAndTheAlertScreenOpens() {
        Trouble2Activity alert = alertScreen();
        // Each contact is saved under its field's id name as the preference key.
        assertEquals("0532222222", WebHelper.getPrefs(alert).getString("etContactPhone2", ""));
        // btn2 reopens the form, which shows the saved contacts.
        click(alert, R.id.btn2);
        assertEquals("0521111111", ((TextView) open(TroubleActivity.class).findViewById(R.id.etContactPhone1)).getText().toString());
    }

    @Test
    public void aMissingContactSavesNothing() {
        TroubleActivity form = form();
        // With no contact phone the form only toasts: nothing is saved and it stays open.
        click(form, R.id.submit);
        assertEquals("אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות", ShadowToast.getTextOfLatestToast());
        assertEquals("", WebHelper.getPrefs(form).getString("etFName", ""));
        assertFalse(form.isFinishing());
    }

    @Test
    public void anAlertWithAFixTextsEachContactTheAddressAndTheLink() {
        // With both permissions and a GPS fix, the alert can geocode the place and send texts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.71);
        fix.setLongitude(35.32);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Trouble2Activity alert = alertScreen();
        click(alert, R.id.alert);

        // The short link ends in the servers' count of links, so it names the newest one. Example:
        // after three shortenings it ends in "s/3".
        String link = " פרטים נוספים: " + servers.url() + "s/" + servers.links.size();
        // StreetGeocoder's address line and locality, joined by a comma.
        String place = "שדרות יצחק רבין 12, קומה 3, דירה 14, נוף הגליל";
        String text = "דנה כהן נמצא במצוקה במקום " + place + ".";
        // Each contact gets the place text and then the link as its own text, in contact order.
        assertEquals(List.of("0521111111:" + text, "0521111111:" + link, "0532222222:" + text, "0532222222:" + link), SentTexts.texts);
        // The long link's query carries the name, the phone, the place and the fix's coordinates.
        assertEquals("name=דנה כהן&phone=0501234567&location=" + place + "&lat=32.71&lon=35.32",
                URI.create(servers.links.get(servers.links.size() - 1)).getQuery());
        // Advancing the paused clock by a second lets the delayed steps after sending run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, ((View) alert.findViewById(R.id.message).getParent()).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAlertWithoutAFixTextsTheUnknownPlace() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is granted but SMS is not, so the first tap sends nothing.
        Trouble2Activity alert = alertScreen();
        click(alert, R.id.alert);
        assertTrue(SentTexts.texts.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // After SMS is granted, answering request code 254 sends the alert. With no fix the text
        // names no place, and no link text follows.
        alert.onRequestPermissionsResult(254, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0521111111:דנה כהן נמצא במצוקה במקום לא ידוע.", "0532222222:דנה כהן נמצא במצוקה במקום לא ידוע."), SentTexts.texts);
    }

    @Test
    public void aFailedShorteningTellsTheUserAndTextsNoOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        Trouble2Activity alert = alertScreen();
        // No server there; a status with no body; an answer with no link.
        for (String shortener : new String[]{"http://127.0.0.1:1/", servers.url() + "nothing", servers.url() + "api/add_report.php"}) {
            // Each failure gets its own tap, and each tap must give exactly one toast.
            System.setProperty("shortenerUrl", shortener);
            int toasts = ShadowToast.shownToastCount();
            click(alert, R.id.alert);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
        // Only the last toast's text is checked; no failure texts any contact.
        assertEquals("לא ניתן לשלוח הודעה על מיקומך", ShadowToast.getTextOfLatestToast());
        assertTrue(SentTexts.texts.isEmpty());
    }

    @Test
    public void theScreenAsksForTheLocationOnceAndStopsItsUpdatesWhenLeft() {
        Trouble2Activity alert = alertScreen();
        // The screen asked for a permission on opening; here the request is denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(alert).getLastRequestedPermission();
        alert.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(alert);
        host.callActivityOnResume(alert);
        // The same request object shows that pause and resume asked nothing new.
        assertSame(asked, shadowOf(alert).getLastRequestedPermission());

        host.callActivityOnPause(alert);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once the permission is granted, resume registers the activity as a location listener and
        // pause removes it.
        host.callActivityOnResume(alert);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(alert));
        host.callActivityOnPause(alert);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(alert));
    }

    @Test
    public void aPhoneWithoutTelephonyOnlyToasts() {
        // Overrides the telephony that @Before turned on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        Trouble2Activity alert = alertScreen();
        int links = servers.links.size();
        click(alert, R.id.alert);
        assertEquals("לא ניתן לשלוח SMS ממכשיר זה, ולכן לחצן המצוקה אינו פעיל", ShadowToast.getTextOfLatestToast());
        // The unchanged count shows that no shortening was requested.
        assertEquals(links, servers.links.size());
    }

    @Test
    public void locationOffLeadsToItsSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With both providers off, the screen shows a dialog as soon as it opens.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Trouble2Activity alert = alertScreen();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button leads to the location source settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(alert).getNextStartedActivity().getAction());
        // addressText is static and holds the unknown-place text when there is no location.
        assertEquals("לא ידוע", Trouble2Activity.addressText);
    }
}
