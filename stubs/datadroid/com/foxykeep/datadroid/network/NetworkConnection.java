// Stand-in for the DataDroid library, written from the app's calls.
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call with form parameters, sent as UTF-8. The reply's whole text comes back as the body.
 */
public final class NetworkConnection {

    public static enum Method {
        POST
    }

    /**
     * The reply of a successful call.
     */
    public static final class ConnectionResult {
        /**
         * Only the body is kept in this stub; DataDroid's ConnectionResult also carries the
         * reply's header map.
         */
        public final String body;

        ConnectionResult(String pBody) {
            body = pBody;
        }
    }

    private static final int TIMEOUT = 60 * 1000;

    private final String mUrl;
    private HashMap<String, String> mParameters;

    public NetworkConnection(Context pContext, String pUrl) {
        mUrl = pUrl;
    }

    /** Every call is a POST. */
    public NetworkConnection setMethod(Method pMethod) {
        // The argument is ignored and the enum offers only POST; DataDroid's NetworkConnection
        // sends the method set here, GET by default, and also offers PUT and DELETE.
        return this;
    }

    /** A null value is sent as "". */
    public NetworkConnection setParameters(HashMap<String, String> pParameters) {
        mParameters = pParameters;
        return this;
    }

    /**
     * A non-2xx status throws ConnectionException with that status; an I/O failure throws one with
     * status -1.
     */
    public ConnectionResult execute() throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            if (mParameters != null) {
                for (Map.Entry<String, String> param : mParameters.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    String value = param.getValue() != null ? param.getValue() : "";
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }

            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept-Charset", "UTF-8");

            byte[] data = form.toString().getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            int status = connection.getResponseCode();
            if (status < 200 || status > 299) throw new ConnectionException(status);

            StringBuilder body = new StringBuilder();
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1;) {
                body.append(buffer, 0, n);
            }
            reader.close();
            return new ConnectionResult(body.toString());
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
