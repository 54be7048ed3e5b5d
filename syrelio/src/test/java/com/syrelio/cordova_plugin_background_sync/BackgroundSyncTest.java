/*
 * Drives the BackgroundSync plugin through CordovaHost, as the JavaScript bridge would, and then
 * checks what reached the StubServer and what stays in the request queue database. Each test gets
 * a new host and StubServer in setUp, and tearDown stops the server. configure must run before
 * addRequest, so that a url, headers and per-type delete rules exist. host.exec settles due work
 * before it returns, while uploads happen only inside passTime, which fires alarms and runs
 * services. Answers are compared as the single "STATUS message" string that resultOf gives.
 */
package com.syrelio.cordova_plugin_background_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.syrelio.cordova_plugin_background_sync.database.DatabaseHelper;
import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.model.RequestQueue;
import com.syrelio.host.CordovaHost;
import com.syrelio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    private CordovaHost host;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost();
        stub = new StubServer(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Passed as it stands in the Authorization header to configure; the test expects the request
     * to carry the part after "Basic " encoded in Base64.
     */
    private static final String CREDENTIALS = "a-user-with-a-long-name:and-a-password-long-enough-to-wrap";

    /**
     * Sets the batch url, a retryTime of 600000 (the lowest value accepted, as the error test
     * shows) and the header. It also sets rules for type visit: code 200 deletes a queued request
     * and 409 keeps it.
     */
    private void configure() {
        String id = host.exec("BackgroundSync", "configure", "[{\"url\":\"" + stub.url() + "/sync/batch\",\"retryTime\":600000,"
                + "\"headers\":{\"Authorization\":\"Basic " + CREDENTIALS + "\"},"
                + "\"rtpResponseCodes\":[{\"visit\":[{\"code\":\"200\",\"delete\":true},{\"code\":\"409\",\"delete\":false}]}]}]");
        assertEquals("OK \"OK\"", host.resultOf(id));
    }

    /**
     * Reads up to 50 queued rows straight from the database; perRequest picks which of the two
     * kinds of queued request to read. For an empty result it gives null, not an empty list.
     */
    private ArrayList<RequestQueue> queue(boolean perRequest) {
        return new RequestQueueDatabaseOperation(host.application).getRequests(50, perRequest);
    }

    @Test
    public void addRequestIsSentInOneBatchAndDeletedByTheRules() {
        configure();
        // a stored request that is not JSON stays out of the batch and doesn't hold it up
        new RequestQueueDatabaseOperation(host.application).insertRequest("not json", "visit", 5);
        // The addRequest arguments are the request object, the type and a time. The object's rtp
        // must equal the type, or the call fails with error 21.
        String request = "[{\"rtp\":\"visit\",\"rtm\":1700000000000},\"visit\",1700000000000]";
        assertEquals("OK \"OK\"", host.resultOf(host.exec("BackgroundSync", "addRequest", request)));
        assertEquals("OK \"OK\"", host.resultOf(host.exec("BackgroundSync", "addRequest", request)));
        // Two seconds are enough for the first sync; both adds go out in one POST whose form body
        // starts with breq=.
        host.passTime(2000);

        assertEquals(1, stub.received.size());
        String batch = stub.received.get(0).text();
        assertTrue(batch, batch.startsWith("breq="));
        assertEquals("Basic " + Base64.getEncoder().encodeToString(CREDENTIALS.getBytes()),
                stub.received.get(0).headers.get("Authorization"));
        // the server kept the first (200: delete) and answered 409 for its twin (keep)
        ArrayList<RequestQueue> left = queue(false);
        // On a fresh database the non-JSON row is row 1 and the two adds are rows 2 and 3. Row 2
        // was deleted on its 200, so index 1 must be row 3.
        assertEquals(2, left.size());
        assertEquals(3, left.get(1).getDbRowId());

        // the next run comes after retryTime and sends what is left
        host.passTime(600000);
        assertEquals(2, stub.received.size());
    }

    @Test
    public void syncRequestIsPostedToItsUrlAndDeletedByItsOwnRules() {
        // The syncRequest arguments are, in order: body, url, time, rules as {code: delete} pairs,
        // and headers.
        String args = "[{\"order\":42},\"" + stub.url() + "/sync/request\",1700000002000,[{\"200\":true},{\"409\":false}],"
                + "{\"Authorization\":\"Bearer abc\"}]";
        assertEquals("OK \"OK\"", host.resultOf(host.exec("BackgroundSync", "syncRequest", args)));
        host.passTime(2000);
        // The body is posted as the JSON text itself, with no breq= wrapping.
        assertEquals("{\"order\":42}", stub.received.get(0).text());
        assertEquals("Bearer abc", stub.received.get(0).headers.get("Authorization"));
        // The first reply matched a delete rule, so no per-request row is left.
        assertNull(queue(true));

        // Repeating the same body leaves one row after the same wait, so this attempt did not end
        // in deletion.
        assertEquals("OK \"OK\"", host.resultOf(host.exec("BackgroundSync", "syncRequest", args)));
        host.passTime(2000);
        assertEquals(1, queue(true).size());
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedAndKeepsWorking() {
        // The version 1 schema is written by hand into the file DatabaseHelper opens, before the
        // plugin touches it, so the plugin must upgrade from version 1.
        File file = host.application.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table settings(_id integer primary key autoincrement, setting text, value text)");
        old.execSQL("create table request_queue(_id integer primary key autoincrement, request_object text, request_type text, request_time long)");
        old.execSQL("create table response_code(_id integer primary key autoincrement, request_type text, response_code text, delete_request boolean)");
        old.setVersion(1);
        old.close();
        // Runs the whole syncRequest test on the upgraded file, so a broken upgrade fails there.
        syncRequestIsPostedToItsUrlAndDeletedByItsOwnRules();
    }

    @Test
    public void triggerSyncRunsBothSyncsNowOrReportsOffline() {
        assertEquals("OK \"OK\"", host.resultOf(host.exec("BackgroundSync", "triggerSync", "[]")));
        // No time has passed, so both scheduled syncs are still pending alarms and are counted as
        // two.
        assertEquals(2, shadowOf((AlarmManager) host.application.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // With no active network, triggerSync answers error 29 instead of scheduling.
        shadowOf((ConnectivityManager) host.application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("ERROR {\"code\":29,\"message\":\"Internet is not available\"}",
                host.resultOf(host.exec("BackgroundSync", "triggerSync", "[]")));
    }

    @Test
    public void badArgumentsGiveTheNumberedErrors() {
        // Each call breaks one rule, and the code and message must match exactly.
        assertEquals("ERROR {\"code\":1,\"message\":\"url missing\"}",
                host.resultOf(host.exec("BackgroundSync", "configure", "[{\"retryTime\":600000}]")));
        // This call has a url and rules, so only the retryTime of 1000, which is under 600000, is
        // wrong.
        assertEquals("ERROR {\"code\":23,\"message\":\"retryTime frequency is too low. It should not be less than 600000\"}",
                host.resultOf(host.exec("BackgroundSync", "configure", "[{\"url\":\"http://127.0.0.1/x\",\"rtpResponseCodes\":[{\"a\":[{\"code\":\"1\",\"delete\":true}]}],\"retryTime\":1000}]")));
        assertEquals("ERROR {\"code\":21,\"message\":\"rtp value and requestType value are not equal\"}",
                host.resultOf(host.exec("BackgroundSync", "addRequest", "[{\"rtp\":\"visit\",\"rtm\":5},\"other\",5]")));
        // Every argument is valid except the url string.
        assertEquals("ERROR {\"code\":10,\"message\":\"Invalid url\"}",
                host.resultOf(host.exec("BackgroundSync", "syncRequest", "[{\"a\":1},\"not a url\",5,[{\"200\":true}]]")));
    }
}
