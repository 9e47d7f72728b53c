/*
 * Tests the sign-in with the cloud backend and the choice of a target folder against a local
 * MockWebServer. Each test queues JSON responses before starting the activity that will send the
 * requests; the server answers them in the order they were queued, and takeRequest() returns them
 * in that same order. Activities finish after background network work, so waitFor() repeatedly
 * sleeps and runs the main looper until a condition holds. One test covers the authorization-code
 * flow followed by company, project and folder lists; the other covers renewal with a stored
 * refresh token.
 */
package com.bosch.measuringmaster.ui.activity.procore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.TestSetup;
import com.bosch.measuringmaster.utils.Procore.ProcoreOAuthUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OAuth2ProcoreActivityTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before the settings are written, because server.url() needs the bound port.
        server.start();
        app = TestSetup.acceptLicence();
        // the setting that points the cloud client at the stand-in server on this machine
        app.getSharedPreferences("procore_settings", Context.MODE_PRIVATE).edit()
                .putString("backend_url", server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times with 10 ms sleeps, about five seconds. Each pass runs the main
        // looper so that callbacks posted from background threads take effect.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails here with an assertion rather than
        // passing silently.
        assertTrue(condition.call());
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Job 27: sign in through the backend's page, then pick company, project and folder. */
    @Test
    public void signInAndChooseTargetFolder() throws Exception {
        assertEquals(ProcoreOAuthUtil.STATE_LOGIN, ProcoreOAuthUtil.getPrcoreAuthenticationState(app));
        // Queued before the activity starts; it answers the token request that follows the
        // redirect.
        server.enqueue(json("{\"access_token\":\"token-1\",\"refresh_token\":\"refresh-1\",\"expires_in\":3600}"));
        OAuth2ProcoreActivity signIn = Robolectric.buildActivity(OAuth2ProcoreActivity.class).setup().get();
        WebView page = signIn.findViewById(R.id.procore_web_view);
        // With no stored tokens, the activity loads the authorize page of the configured backend.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url("/oauth/authorize").toString()));

        // the sign-in page redirects with the authorization code
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, OAuth2ProcoreActivity.REDIRECT_URI + "?code=abc");
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The token request is the first one the server received; its form body carries the code.
        RecordedRequest tokenRequest = server.takeRequest();
        assertEquals("/oauth/token", tokenRequest.getPath());
        assertTrue(tokenRequest.getBody().readUtf8().contains("code=abc"));
        assertEquals(ProcoreOAuthUtil.STATE_AUTHENTICATED, ProcoreOAuthUtil.getPrcoreAuthenticationState(app));

        server.enqueue(json("[{\"id\":\"7\",\"name\":\"Builder Ltd\"}]"));
        server.enqueue(json("[{\"id\":\"12\",\"name\":\"School\"}]"));
        server.enqueue(json("[{\"id\":\"30\",\"name\":\"Drawings\"},{\"id\":\"31\",\"name\":\"Photos\"}]"));
        ProcoreTargetFolderActivity folders = Robolectric.buildActivity(ProcoreTargetFolderActivity.class).setup().get();
        ListView list = folders.findViewById(R.id.procore_folder_list);
        // Three list levels: company, then project, then folder. Each level waits for its list to
        // fill and clicks the last entry: company 7 (the only one), project 12, then folder 31 out
        // of 30 and 31.
        for (int level = 0; level < 3; level++) {
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        }
        // This takeRequest() returns the companies request, which carries the token from the
        // sign-in as a bearer header. The next two return the project and folder requests in
        // order.
        assertEquals("Bearer token-1", server.takeRequest().getHeader("Authorization"));
        assertEquals("/vendor/procore/companies/7/projects", server.takeRequest().getPath());
        assertEquals("/vendor/procore/companies/7/projects/12/folders", server.takeRequest().getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        Intent result = shadowOf(folders).getResultIntent();
        assertEquals("7", result.getStringExtra("companyId"));
        assertEquals("School", result.getStringExtra("projectName"));
        assertEquals("31", result.getStringExtra("folderId"));
        assertEquals("Photos", result.getStringExtra("folderName"));
    }

    /** An expired sign-in is renewed with the refresh token, without the sign-in page. */
    @Test
    public void expiredSignInIsRenewed() throws Exception {
        // A negative expires_in stores the token as already expired, which gives the refresh-token
        // state.
        ProcoreOAuthUtil.storeTokens(app, new org.json.JSONObject(
                "{\"access_token\":\"old\",\"refresh_token\":\"refresh-1\",\"expires_in\":-10}"));
        assertEquals(ProcoreOAuthUtil.STATE_REFRESH_TOKEN, ProcoreOAuthUtil.getPrcoreAuthenticationState(app));
        // The response has no refresh_token, and the test later shows that the stored one is kept.
        server.enqueue(json("{\"access_token\":\"new\",\"expires_in\":3600}"));

        OAuth2ProcoreActivity signIn = Robolectric.buildActivity(OAuth2ProcoreActivity.class).setup().get();
        // The activity finishes by itself after the refresh; no sign-in page is needed.
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("refresh_token=refresh-1"));
        assertEquals("Bearer new", ProcoreOAuthUtil.getAuthorizationHeader(app));
        assertEquals("refresh-1", ProcoreOAuthUtil.getRefreshToken(app));
    }
}
