package com.melvinex.liveweather;

import com.melvinex.liveweather.Util.Util;
import com.melvinex.liveweather.db.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the app server's API. Runs on the caller's thread.
 */
public class CallAPI {

    public static final String BASE_URL = Util.server("http://YOUR_APPS_API_HOST") + "/";

    public interface ResultCallBack {
        void onSuccess(int responseCode, String strResponse);

        void onFailure(int responseCode, String strResponse);

        void onCancelled();
    }

    /**
     * GET on BASE_URL + path, sending the token as a bearer Authorization when withToken is set. A
     * 2xx answer goes to onSuccess, any other to onFailure, and a failed connection to onFailure
     * with code -1.
     */
    public static void callGet(String token, String path, boolean withToken, ResultCallBack callBack) {
        int code = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            if (withToken) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            code = connection.getResponseCode();
            String body = JsonParser.read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
            if (code >= 200 && code < 300) {
                callBack.onSuccess(code, body);
            } else {
                callBack.onFailure(code, body);
            }
        } catch (Exception e) {
            callBack.onFailure(code, e.toString());
        }
    }
}
