/*
 * Logs a user in against a remote JSON service over HTTP GET. When the login returns no error
 * code, it then registers the device with a second service. login builds the query from the email
 * and password and turns the response's control field into an error code. It then merges in the
 * caller's params and, only on success, the register result. Both requests use the same timeouts
 * and the readText decoder. A null result means an HTTP error or an empty body; a Bundle holding
 * ApiFactory.ERROR_CODE carries one of the error constants.
 */
package com.privotix.asaps.login;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.asaps.Asaps;
import com.privotix.malebranche.api.LoginApi;
import com.privotix.malebranche.content.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class Api implements LoginApi {

    /**
     * The errors returned by the login api.
     */
    public static final int MAX_NUMBER_OF_DEVICES_EXCEEDED_ERROR = 0,
    USER_NOT_ENABLED_ERROR = 1,
    USER_DID_NOT_RENEW_ERROR = 2,
    USER_NOT_FOUND_ERROR = 3;

    /**
     * The two %s slots take the encoded email and the encoded password, in that order.
     */
    private static final String LOGIN_URL = "http://www.login-service.example/nuovo/login_json.php?area_riservata=entra&utenti_username=%s&utenti_password=%s";

    /**
     * The single %s slot takes the whole encoded device query built in register.
     */
    private static final String REGISTER_URL = "http://device-registry.example/ApiRegistry/register?%s";

    /**
     * Timeouts are in milliseconds, so 30 seconds each for connecting and for reading.
     */
    private static final int HTTP_CONNECT_TIMEOUT = 30 * 1000;

    private static final int HTTP_READ_TIMEOUT = 30 * 1000;

    /**
     * Size of the char buffer used by readText, not a limit on the body.
     */
    private static final int TWO_KILOBYTES = 2048;

    private static final String TAG = Api.class.getSimpleName();

    @Override
    public Bundle login(Bundle params) throws IOException, JSONException {
        HttpURLConnection con = null;
        // Values are URL-encoded first, so an & or a space in the password cannot split the query;
        // a null value is formatted as the text null.
        String u = String.format(LOGIN_URL, encode(params.getString(User.EMAIL)), encode(params.getString(User.PASSWORD)));
        Bundle loginResult;
        try {
            URL url = new URL(u);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
            con.setReadTimeout(HTTP_READ_TIMEOUT);
            // getResponseCode sends the request and blocks for at most the timeouts set above.
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String content = readText(con.getInputStream());
                loginResult = parseLoginResponse(content);
                // An empty body gives null, which skips both the merge and registration.
                if (loginResult != null) {
                    // The caller's params, credentials included, are copied into the result, so
                    // the caller gets them back with the outcome.
                    loginResult.putAll(params);
                    // Registration runs only when there is no error code; an unknown control
                    // string also counts as success, because parseLoginResponse sets no code for
                    // it.
                    if (!loginResult.containsKey(ApiFactory.ERROR_CODE)) {
                        loginResult.putAll(register(params));
                    }
                }
            } else {
                // The query carries the credentials, so only the host is logged.
                Log.w(TAG, String.format("HTTP error %d occurred while logging on %s", code, url.getHost()));
                loginResult = null;
            }
        } finally {
            // Runs in finally, so the connection is released even when parsing throws.
            if (con != null) {
                con.disconnect();
            }
        }
        return loginResult;
    }

    /**
     * URL-encodes a query value, leaving null as it is.
     */
    private static String encode(String value) throws IOException {
        // Encodes as UTF-8, so a space becomes + and @ becomes %40.
        return value == null ? null : URLEncoder.encode(value, "utf-8");
    }

    private Bundle register(Bundle params) throws IOException, JSONException {
        Bundle header = new Bundle();
        // The four device fields become query parameters named by the Device keys.
        header.putString(Device.USER, params.getString(User.EMAIL));
        Context context = Asaps.getContext();
        ContentResolver contentResolver = context.getContentResolver();
        String id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        header.putString(Device.ID, id);
        header.putString(Device.PLATFORM, "Android");
        header.putString(Device.NAME, Build.MODEL);
        StringBuilder query = new StringBuilder();
        // Bundle key order is not fixed, so the parameters can appear in any order; each key and
        // value is encoded, for example user=a%40b.com.
        for (String key : header.keySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(URLEncoder.encode(key, "utf-8")).append("=")
                    .append(URLEncoder.encode(header.get(key).toString(), "utf-8"));
        }
        HttpURLConnection con = null;
        String u = String.format(REGISTER_URL, query);
        try {
            URL url = new URL(u);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
            con.setReadTimeout(HTTP_READ_TIMEOUT);
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String content = readText(con.getInputStream());
                return parseRegisterResponse(content);
            } else {
                // Unlike login, this logs the whole URL, query included.
                Log.w(TAG, String.format("HTTP error %d occurred while logging on %s", code, url));
                return null;
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private String readText(InputStream in) throws IOException {
        StringBuilder out = new StringBuilder();
        Reader r = null;
        char[] buf = new char[TWO_KILOBYTES];
        try {
            // Decodes as windows-1252 whatever charset the response declares.
            r = new InputStreamReader(in, Charset.forName("windows-1252"));
            int n;
            while ((n = r.read(buf, 0, buf.length)) != -1) {
                out.append(buf, 0, n);
            }
        } finally {
            if (r != null) {
                // Closing the reader also closes the underlying stream.
                r.close();
            }
        }
        return out.toString();
    }

    private Bundle parseLoginResponse(String content) throws JSONException {
        Bundle result;
        if (TextUtils.isEmpty(content)) {
            result = null;
        } else {
            result = new Bundle();
            JSONObject root = new JSONObject(content);
            // Expects an object login_asaps with a string field controllo; if either is missing, a
            // JSONException reaches the caller.
            JSONObject loginAsaps = root.getJSONObject("login_asaps");
            String s = loginAsaps.getString("controllo");
            // Only the value utente ha rinnovato leaves the bundle empty; three other values map
            // to error codes.
            if (!"utente ha rinnovato".equals(s)) {
                if ("non abilitato".equals(s)) {
                    result.putInt(ApiFactory.ERROR_CODE, USER_NOT_ENABLED_ERROR);
                } else if ("non ha rinnovato".equals(s)) {
                    result.putInt(ApiFactory.ERROR_CODE, USER_DID_NOT_RENEW_ERROR);
                } else if ("utente non trovato".equals(s)) {
                    result.putInt(ApiFactory.ERROR_CODE, USER_NOT_FOUND_ERROR);
                } else {
                    // An unrecognised value is only logged, and the bundle is returned with no
                    // error code.
                    Log.w(TAG, String.format("Unknown control string: %s", s));
                }
            }
        }
        return result;
    }

    private Bundle parseRegisterResponse(String content) throws JSONException {
        Bundle result;
        if (TextUtils.isEmpty(content)) {
            result = null;
        } else {
            result = new Bundle();
            JSONObject root = new JSONObject(content);
            // A code of 0 is read as the device limit being reached; any other number leaves the
            // bundle empty, and a missing code throws JSONException.
            int code = root.getInt("code");
            if (code == 0) {
                result.putInt(ApiFactory.ERROR_CODE, MAX_NUMBER_OF_DEVICES_EXCEEDED_ERROR);
            }
        }
        return result;
    }

}
