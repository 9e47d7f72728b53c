package com.bosch.measuringmaster.utils.Procore;

import android.content.Context;
import android.content.SharedPreferences;

import com.bosch.measuringmaster.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in state of the cloud upload and the address of the backend that serves it. The
 * tokens are kept in the preferences "procore_authtoken"; the backend address is the setting
 * "backend_url" of the preferences "procore_settings", by default R.string.procore_backend_url.
 */
public class ProcoreOAuthUtil {

	public static final String STATE_LOGIN = "procore_auth_login";
	public static final String STATE_REFRESH_TOKEN = "procore_auth_refresh_token";
	public static final String STATE_AUTHENTICATED = "procore_auth_authenticated";

	private static final String TOKEN_PREFERENCES = "procore_authtoken";
	private static final String SETTINGS_PREFERENCES = "procore_settings";
	private static final String KEY_ACCESS_TOKEN = "accessToken";
	private static final String KEY_REFRESH_TOKEN = "refreshToken";
	private static final String KEY_EXPIRES_AT = "expiresAt";
	private static final String KEY_BACKEND_URL = "backend_url";

	private ProcoreOAuthUtil() {
	}

	/**
	 * @return STATE_AUTHENTICATED with an access token that has not expired, STATE_REFRESH_TOKEN
	 *         when it has expired and a refresh token is kept, STATE_LOGIN otherwise
	 */
	public static String getPrcoreAuthenticationState(Context context) {
		SharedPreferences tokens = context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE);
		String accessToken = tokens.getString(KEY_ACCESS_TOKEN, "");
		if (!accessToken.isEmpty() && tokens.getLong(KEY_EXPIRES_AT, 0) > System.currentTimeMillis()) {
			return STATE_AUTHENTICATED;
		}
		if (!tokens.getString(KEY_REFRESH_TOKEN, "").isEmpty()) {
			return STATE_REFRESH_TOKEN;
		}
		return STATE_LOGIN;
	}

	public static String getRefreshToken(Context context) {
		return context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE).getString(KEY_REFRESH_TOKEN, "");
	}

	/**
	 * Keeps the tokens of a token response of the backend: access_token, refresh_token and
	 * expires_in (seconds).
	 */
	public static void storeTokens(Context context, JSONObject tokenResponse) throws JSONException {
		long expiresAt = System.currentTimeMillis() + tokenResponse.getLong("expires_in") * 1000L;
		context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCESS_TOKEN, tokenResponse.getString("access_token"))
				.putString(KEY_REFRESH_TOKEN, tokenResponse.optString("refresh_token", getRefreshToken(context)))
				.putLong(KEY_EXPIRES_AT, expiresAt)
				.apply();
	}

	/**
	 * @return the "Authorization" header value with the access token
	 */
	public static String getAuthorizationHeader(Context context) {
		return "Bearer " + context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE)
				.getString(KEY_ACCESS_TOKEN, "");
	}

	/**
	 * @return the address of the backend, without a slash at the end
	 */
	public static String getBackendUrl(Context context) {
		String url = context.getSharedPreferences(SETTINGS_PREFERENCES, Context.MODE_PRIVATE)
				.getString(KEY_BACKEND_URL, context.getString(R.string.procore_backend_url));
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
