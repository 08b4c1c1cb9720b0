/*
 * Tests doctor lookup from the search screen against the fake backend that BackendTest runs.
 * open() logs in, takes the CurrentUser from the home intent and passes it under key_CurrentUser.
 * searchCode types into the dialog that the code field opens and submits it with rl_search. scan()
 * plays back the scanner's answer as a 10087 result. Each test then reads the next started intent
 * and the findDoctorById requests the store recorded, so it can check both the route chosen and
 * the body sent: drNo or drId, with patientId.
 */
package app.com.kk_doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import app.com.kk_doctor.R;
import app.com.kk_doctor.bean.user.CurrentUser;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import testsupport.BackendTest;
import testsupport.HomeStart;

public class SearchDoctorActivityTest extends BackendTest {

    /** Opened as DoctorListFragment opens it: extra key_CurrentUser. */
    private SearchDoctorActivity open() throws Exception {
        // loginAs must come first: the home intent from HomeStart carries a CurrentUser only once
        // a session exists.
        loginAs("13800000001", "123456");
        CurrentUser user = HomeStart.homeIntent().getParcelableExtra("bundle_CurrentUser");
        Intent intent = new Intent().putExtra("key_CurrentUser", user);
        return Robolectric.buildActivity(SearchDoctorActivity.class, intent).setup().get();
    }

    private Intent searchCode(SearchDoctorActivity activity, String code) {
        click(activity, R.id.edt_code);
        // Clicking edt_code on the screen opens a dialog with its own edt_code field; the typed
        // code goes into the dialog's field, not the screen's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_code)).setText(code);
        dialog.findViewById(R.id.rl_search).performClick();
        // An empty code starts nothing, so waiting for a started screen would only time out;
        // callers check the toast instead.
        return code.isEmpty() ? null : waitForStarted(activity);
    }

    private Intent scan(SearchDoctorActivity activity, String text) {
        click(activity, R.id.ll_scan);
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(10000, scanner.requestCode);
        // The scanner start was already read as a for-result start; this call clears it from the
        // plain started queue, so the value returned below is only what the scan result causes.
        shadowOf(activity).getNextStartedActivity();
        // Delivers the scan as ScannerActivity answers it: request intent, result code 10087, and
        // the text under invitationCode.
        shadowOf(activity).receiveResult(scanner.intent, 10087, new Intent().putExtra("invitationCode", text));
        // Null when the scanned text is ignored, which scannedTextWithoutDoctorIsIgnoredOrRefused
        // asserts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A doctor code of a doctor who serves me opens My doctor page and the search screen closes. */
    @Test
    public void codeOfMyDoctorOpensMyDoctorPage() throws Exception {
        SearchDoctorActivity activity = open();
        Intent next = searchCode(activity, "100002");

        assertEquals(MyDoctorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dr2", next.getStringExtra("key_MyDoctorActivity_doctorid"));
        // The first recorded lookup carries the typed code as drNo.
        assertEquals("100002", store.requests("/ptapi/newDisease/findDoctorById").get(0).body.get("drNo").getAsString());
        // The logged-in patient's id p1 is sent with it, so the backend can tell whether this
        // doctor already serves the patient.
        assertEquals("p1", store.requests("/ptapi/newDisease/findDoctorById").get(0).body.get("patientId").getAsString());
        // Opening My doctor page also closes the search screen.
        assertTrue(activity.isFinishing());
    }

    /** An empty code is refused; other doctors open their detail page, with the relation's status where there is one. */
    @Test
    public void codeRoutesByRelationAndEmptyCodeIsRefused() throws Exception {
        SearchDoctorActivity activity = open();
        searchCode(activity, "");
        waitForToast("参数异常");
        // The empty code is refused before any lookup is sent, so the store has recorded no
        // request.
        assertEquals(0, store.requests("/ptapi/newDisease/findDoctorById").size());

        Intent stranger = searchCode(activity, "100003");
        assertEquals(UrlWebActivity.class.getName(), stranger.getComponent().getClassName());
        // A doctor with no relation to the patient gets a route with drNo alone.
        assertEquals("{name: 'DoctorDetail',query: {drNo:'100003'}}", stranger.getStringExtra("jsBody"));

        Intent waiting = searchCode(activity, "100004");
        // With relation rel3 the route adds drPatId, the empty dis, serviceStatus 108 and status
        // 0, all taken from that relation.
        assertEquals("{name: 'DoctorDetail',query: {drNo:'100004',drPatId:'rel3',dis:'',serviceStatus:'108',status:'0'}}",
                waiting.getStringExtra("jsBody"));

        // Setting rel1's serviceStatus to 108 in the store turns code 100001 from My doctor page
        // into the detail page, with status 1 and the relation's disease.
        store.relation("rel1").serviceStatus = "108";
        Intent unpaid = searchCode(activity, "100001");
        assertEquals("{name: 'DoctorDetail',query: {drNo:'100001',drPatId:'rel1',dis:'高血压',serviceStatus:'108',status:'1'}}",
                unpaid.getStringExtra("jsBody"));
    }

    /** A scanned doctor QR code (drId=...&) looks the doctor up by id and routes as a doctor code does. */
    @Test
    public void scannedDoctorCodeOpensMyDoctorPage() throws Exception {
        SearchDoctorActivity activity = open();
        // The id dr1 sits between drId= and the following &, so the lookup is sent with drId dr1
        // rather than drNo.
        scan(activity, "https://h5.example/invite?drId=dr1&from=qr");
        Intent next = waitForStarted(activity);

        assertEquals(MyDoctorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dr1", next.getStringExtra("key_MyDoctorActivity_doctorid"));
        assertEquals("dr1", store.requests("/ptapi/newDisease/findDoctorById").get(0).body.get("drId").getAsString());
    }

    /** A text without "drId=...&" is ignored; an empty drId is refused. */
    @Test
    public void scannedTextWithoutDoctorIsIgnoredOrRefused() throws Exception {
        SearchDoctorActivity activity = open();
        // With no & after the id the text is not taken as a doctor code: nothing starts and no
        // lookup is sent.
        assertNull(scan(activity, "https://h5.example/invite?drId=dr1"));
        assertNull(scan(activity, "hello"));
        // drId= directly followed by & gives an empty id, which gets the same toast as an empty
        // typed code.
        scan(activity, "https://h5.example/invite?drId=&from=qr");
        waitForToast("参数异常");
        assertEquals(0, store.requests("/ptapi/newDisease/findDoctorById").size());
    }
}
