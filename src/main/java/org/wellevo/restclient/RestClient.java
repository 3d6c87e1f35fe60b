/*
 * Sends form-encoded PUT requests without blocking the caller. put starts a new thread that calls
 * send, then posts the outcome to a Handler on the main looper. As a result, both onResponse and
 * onError run on the main thread. Headers added through addHeader are stored in one list, and
 * every later send reads that list.
 */
package org.wellevo.restclient;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.wellevo.restclient.listener.OnRestResponse;

/**
 * Asynchronous REST client: each request runs on a thread of its own and its outcome reaches the
 * listener on the main thread.
 */
public class RestClient
{
    /**
     * The system property that, when set, replaces every base URL given to the constructor.
     */
    public static final String BASE_URL_PROPERTY = "org.wellevo.restclient.baseUrl";

    /**
     * Applies to both connecting and reading, so a stalled server ends in onError after at most 30
     * seconds per phase.
     */
    private static final int TIMEOUT_MS = 30000;

    private final String baseUrl;
    private final List<NameValuePair> headers = new ArrayList<NameValuePair>();

    public RestClient (final String baseUrl)
    {
        this.baseUrl = System.getProperty(BASE_URL_PROPERTY, baseUrl);
    }

    public void addHeader (final String name, final String value)
    {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * Sends the params form-encoded (UTF-8) in a PUT to baseUrl/path and returns at once. The
     * listener gets the HTTP status code as a string, or onError when no answer comes.
     */
    public void put (final String path, final List<NameValuePair> params, final OnRestResponse listener)
    {
        // Built from the main looper, not the caller's, so callbacks land on the main thread even
        // when put is called from a background thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run ()
            {
                try {
                    // Any HTTP status counts as a response. A 404 reaches onResponse as the string
                    // "404", and only an IOException reaches onError.
                    final int code = send(path, params);
                    main.post(new Runnable() {
                        @Override
                        public void run ()
                        {
                            listener.onResponse(String.valueOf(code));
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run ()
                        {
                            // The first argument is always null here. Only the exception's text is
                            // passed on.
                            listener.onError(null, e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    private int send (final String path, final List<NameValuePair> params) throws IOException
    {
        StringBuilder body = new StringBuilder();
        for (NameValuePair param : params) {
            // The separator goes before every pair except the first. For example, (a,"1") and
            // (b,null) give "a=1&b=".
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=');
            // A null value is sent as an empty value after the '='.
            if (param.getValue() != null) body.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        // The body is encoded to bytes before the connection opens, because fixed-length streaming
        // below needs the exact byte count.
        byte[] bytes = body.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + path).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (NameValuePair header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            // Reading the status code waits for the server's reply.
            return connection.getResponseCode();
        } finally {
            // Runs on success and on IOException, so the connection is released either way.
            connection.disconnect();
        }
    }
}
