/*
 * Tests the call-centre report flow, from a registered user opening the report link to what the
 * servers record.
 */
package caldavex.nazarethillit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MokedTest extends AppTest {

    /** A user who registered earlier opens the report link. */
    MokedActivity report() {
        MainActivity main = home();
        // A saved name and phone, plus a hash that the servers know, make this user registered.
        WebHelper.getPrefs(main).edit().putString("fname", "דנה").putString("lname", "כהן").putString("phone", "050").commit();
        WebHelper.saveMokedHash(main, "registered-hash");
        // An entry under the hash in servers.users makes the server accept reports sent with it.
        servers.users.put("registered-hash", new HashMap<>());
        WebHelper.openUrl(main, servers.url() + "report-app");
        return open(MokedActivity.class);
    }

    @Test
    public void aReportReachesTheCallCentreWithItsStreet() {
        MokedActivity moked = report();
        // The filter must leave exactly one street. The servers give it id 3, which the report
        // must carry.
        pick(moked, R.id.etStreet, StreetActivity.class, "חר");
        assertEquals("החרמון", ((TextView) moked.findViewById(R.id.etStreet)).getText().toString());
        type(moked, R.id.etHome, "12");
        type(moked, R.id.etDescription, "פנס רחוב שבור");
        click(moked, R.id.submit);

        // The last report is checked, since servers.reports is shared with other tests.
        Map<String, String> sent = servers.reports.get(servers.reports.size() - 1);
        assertEquals("החרמון", sent.get("street"));
        assertEquals("3", sent.get("streetId"));
        assertEquals("12", sent.get("home"));
        assertEquals("פנס רחוב שבור", sent.get("description"));
        assertEquals("registered-hash", sent.get("hash"));
        assertTrue(moked.isFinishing());
    }

    @Test
    public void aReportWithoutStreetOrDescriptionSendsNothing() {
        MokedActivity moked = report();
        // Counted first, since reports from other tests stay in the shared list.
        int reports = servers.reports.size();
        type(moked, R.id.etDescription, "פנס רחוב שבור");
        click(moked, R.id.submit);
        assertEquals("אנא בחר רחוב", ShadowToast.getTextOfLatestToast());

        // Typed directly, skipping the street list, so that the description check is reached.
        type(moked, R.id.etStreet, "הרצל");
        type(moked, R.id.etDescription, "");
        click(moked, R.id.submit);
        assertEquals("אנא הזן את תיאור הפנייה", ShadowToast.getTextOfLatestToast());
        assertEquals(reports, servers.reports.size());
        assertFalse(moked.isFinishing());
    }

    @Test
    public void anUnknownUserIsRefused() {
        MokedActivity moked = report();
        // Replacing the saved hash after the screen opened makes the report carry a hash that the
        // servers do not know.
        WebHelper.saveMokedHash(moked, "unknown-hash");
        type(moked, R.id.etStreet, "הרצל");
        type(moked, R.id.etDescription, "פנס רחוב שבור");
        click(moked, R.id.submit);
        assertEquals("התרחשה שגיאה, אנא נסה שנית מאוחר יותר", ShadowToast.getTextOfLatestToast());
        assertFalse(moked.isFinishing());
    }
}
