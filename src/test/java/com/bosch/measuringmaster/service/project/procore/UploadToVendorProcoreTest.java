/*
 * Runs the vendor upload intent service against a local MockWebServer. setUp points the stored
 * backend URL at the server, stores an access token, writes a small PDF and registers a receiver
 * that collects each upload result message. Each test queues a server response, starts an upload
 * through the helper, then checks the recorded request and the collected messages.
 */
package com.bosch.measuringmaster.service.project.procore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.utils.Procore.ProcoreOAuthUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UploadToVendorProcoreTest {

    /**
     * One server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The receiver fills this list on the main thread, and the upload helper waits until it holds
     * a message.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;
    private File pdf;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = TestSetup.acceptLicence();
        app.getSharedPreferences("procore_settings", Context.MODE_PRIVATE).edit()
                .putString("backend_url", server.url("/").toString()).commit();
        // The access token stored here is the one the upload must send as its bearer header.
        ProcoreOAuthUtil.storeTokens(app, new JSONObject("{\"access_token\":\"token-1\",\"expires_in\":3600}"));
        pdf = new File(app.getCacheDir(), "Villa.pdf");
        // Only a PDF header is written, since the body check just looks for these bytes in the
        // upload.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("PROCORE_UPLOAD_RESULT_MESSAGE"));
            }
        }, new IntentFilter("PROCORE_UPLOAD_RESULT"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void upload(String targetFolder) throws Exception {
        // Starting the upload only queues a service intent, which is then taken from the
        // application and handled by hand.
        UploadToVendorProcore.startActionUpload(app, "Villa", pdf.getPath(), "", "PDF", new JSONObject(targetFolder));
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(UploadToVendorProcore.class, intent).handleIntent();
        // Allows for a result broadcast that arrives after handleIntent returns. The loop runs the
        // main looper every 10 ms, up to 500 times (about 5 s), and stops as soon as a message is
        // collected.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The company id is expected in a request header, and the folder id in a form part.
     */
    private static final String FOLDER = "{\"companyId\":\"7\",\"companyName\":\"Builder\",\"projectId\":\"12\","
            + "\"projectName\":\"School\",\"folderId\":\"31\",\"folderName\":\"Photos\"}";

    /** The file goes as a multipart form with the target folder and the signed-in user's token. */
    @Test
    public void uploadsFileToTargetFolder() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201));
        upload(FOLDER);
        RecordedRequest request = server.takeRequest();
        assertEquals("/document/multipart/unversioned", request.getPath());
        assertEquals("Bearer token-1", request.getHeader("Authorization"));
        assertEquals("7", request.getHeader("Procore-Company-Id"));
        String body = request.getBody().readUtf8();
        // The part's Content-Length of 2 matches the two characters of the folder id "31".
        assertTrue(body.contains("name=\"parentFolderId\"\r\nContent-Length: 2\r\n\r\n31"));
        assertTrue(body.contains("filename=\"Villa\"") && body.contains("%PDF-1.4"));
        // Messages are compared exactly, leading space included.
        assertEquals(" successfully uploaded", results.get(0));
    }

    /** A server error and a target folder without its identifiers both end as failures. */
    @Test
    public void failedUploadsAreReported() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        upload(FOLDER);
        assertEquals(" failed to upload", results.get(0));

        results.clear();
        // Without project and folder ids no request goes out, so the server still counts only the
        // request from the first upload.
        upload("{\"companyId\":\"7\"}");
        assertEquals(" failed to upload (Incorrect target folder)", results.get(0));
        assertEquals(1, server.getRequestCount());
    }
}
