/*
 * Tests the details form: registration and its saved hash, the required-field checks, city
 * picking, and the rule that back is refused until registered.
 */
package caldavex.nazarethillit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /** The details form from its link, with all but the phone filled in. */
    SettingsActivity form() {
        // The "?settings-app" link from the home page opens SettingsActivity.
        WebHelper.openUrl(home(), servers.url() + "?settings-app");
        SettingsActivity form = open(SettingsActivity.class);
        type(form, R.id.etFName, "דנה");
        type(form, R.id.etLName, "כהן");
        // The city is typed, so these tests need not open the city list.
        type(form, R.id.etCity, "עפולה");
        return form;
    }

    @Test
    public void aRegistrationIsRecordedAndItsHashSaved() {
        SettingsActivity form = form();
        type(form, R.id.etPhone, "0501234567");
        click(form, R.id.submit);

        assertEquals("הפרטים עודכנו בהצלחה!", ShadowToast.getTextOfLatestToast());
        // The user is looked up under the hash that the app saved, which also proves the hash was
        // saved.
        assertEquals("0501234567", servers.users.get(WebHelper.getMokedHash(form)).get("phone"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void aMissingFieldSendsNothing() {
        SettingsActivity form = form();
        // Users from other tests remain, so only the change in count is checked.
        int users = servers.users.size();
        click(form, R.id.submit);

        assertEquals("אנא הזן טלפון", ShadowToast.getTextOfLatestToast());
        assertEquals(users, servers.users.size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aCityIsPickedAfterFiltering() {
        SettingsActivity form = form();
        // The filter must leave one city, and picking it saves that city's id, 2, as "cityId".
        pick(form, R.id.etCity, CityActivity.class, "נצ");

        assertEquals("נצרת", ((TextView) form.findViewById(R.id.etCity)).getText().toString());
        assertEquals(2, WebHelper.getPrefs(form).getInt("cityId", 0));
    }

    @Test
    public void leavingIsRefusedUntilRegistered() {
        SettingsActivity form = form();
        // With no saved hash the title asks the user to register, and back only toasts.
        assertEquals("הרשמה לאפליקציה", ((TextView) form.findViewById(R.id.title)).getText().toString());
        click(form, R.id.back);
        assertEquals("אנא הירשם לאפליקציה על מנת שתוכל להמשיך", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // After a hash is saved, a newly opened form shows the other title and back closes it.
        WebHelper.saveMokedHash(form, "a-hash");
        form = form();
        assertEquals("פרטים אישיים", ((TextView) form.findViewById(R.id.title)).getText().toString());
        click(form, R.id.back);
        assertTrue(form.isFinishing());
    }
}
