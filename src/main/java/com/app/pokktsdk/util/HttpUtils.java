package com.app.pokktsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * HTTP calls to the ad server. When the system property tellalin.server names an origin (for
 * example http://127.0.0.1:41234), every request goes there with its own path and query.
 */
public class HttpUtils {

    public static final String SERVER_PROPERTY = "tellalin.server";

    public static void appendRequestParam(StringBuilder builder, String key, String value) {
        try {
            builder.append(key).append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the URL to call: the given one, or its path and query on the tellalin.server origin
     */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (!TellalinUtils.hasValue(server)) {
            return url;
        }
        try {
            return server.replaceAll("/+$", "") + new URL(url).getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /**
     * @return the response body of a GET; a status other than 200 throws
     */
    public static String reqGet(String url) throws IOException {
        return request(url, null);
    }

    /**
     * @return the response body of a form POST; a status other than 200 throws
     */
    public static String reqPost(String url, String body) throws IOException {
        return request(url, body == null ? "" : body);
    }

    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
