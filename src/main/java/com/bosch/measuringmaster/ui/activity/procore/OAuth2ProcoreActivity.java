package com.bosch.measuringmaster.ui.activity.procore;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.utils.Procore.ProcoreOAuthUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Signs in to the cloud (OAuth 2 authorization code flow through the backend): with a refresh
 * token it renews the tokens at once, else it shows the backend's sign-in page and exchanges the
 * code it redirects with for tokens. Ends with RESULT_OK when signed in, RESULT_CANCELED
 * otherwise.
 */
public class OAuth2ProcoreActivity extends Activity {

	private static final String TAG = "OAuth2ProcoreActivity";
	static final String REDIRECT_URI = "measuringmaster://procore/callback";

	private WebView webView;
	private View progress;
	private final OkHttpClient client = new OkHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_procore_oauth);
		setResult(RESULT_CANCELED);
		webView = findViewById(R.id.procore_web_view);
		progress = findViewById(R.id.procore_oauth_progress);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(REDIRECT_URI)) {
					onRedirect(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		if (ProcoreOAuthUtil.STATE_REFRESH_TOKEN.equals(ProcoreOAuthUtil.getPrcoreAuthenticationState(this))) {
			requestTokens(new FormBody.Builder()
					.add("grant_type", "refresh_token")
					.add("refresh_token", ProcoreOAuthUtil.getRefreshToken(this))
					.build(), true);
		} else {
			showSignIn();
		}
	}

	private void showSignIn() {
		progress.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(Uri.parse(ProcoreOAuthUtil.getBackendUrl(this) + "/oauth/authorize").buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", getString(R.string.procore_client_id))
				.appendQueryParameter("redirect_uri", REDIRECT_URI)
				.build().toString());
	}

	/**
	 * The sign-in page redirected: with a code, tokens are requested; with an error (the user
	 * declined) the sign-in ends.
	 */
	private void onRedirect(Uri uri) {
		String code = uri.getQueryParameter("code");
		if (code == null) {
			finish();
			return;
		}
		requestTokens(new FormBody.Builder()
				.add("grant_type", "authorization_code")
				.add("code", code)
				.add("client_id", getString(R.string.procore_client_id))
				.add("redirect_uri", REDIRECT_URI)
				.build(), false);
	}

	/**
	 * Posts the token request on a background thread. A renewal that fails falls back to the
	 * sign-in page.
	 */
	private void requestTokens(final RequestBody body, final boolean isRefresh) {
		webView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		final Request request = new Request.Builder()
				.url(ProcoreOAuthUtil.getBackendUrl(this) + "/oauth/token")
				.post(body)
				.build();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean signedIn = false;
				try (Response response = client.newCall(request).execute()) {
					if (response.isSuccessful() && response.body() != null) {
						ProcoreOAuthUtil.storeTokens(OAuth2ProcoreActivity.this, new JSONObject(response.body().string()));
						signedIn = true;
					} else {
						Log.d(TAG, "token request failed: " + response.code());
					}
				} catch (IOException | JSONException e) {
					Log.e(TAG, "token request: ", e);
				}
				final boolean success = signedIn;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onTokens(success, isRefresh);
					}
				});
			}
		}, TAG).start();
	}

	private void onTokens(boolean success, boolean isRefresh) {
		if (success) {
			setResult(RESULT_OK);
			finish();
		} else if (isRefresh) {
			showSignIn();
		} else {
			Toast.makeText(this, R.string.procore_sign_in_failed, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
