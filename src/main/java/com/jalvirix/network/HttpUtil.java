/*
 * Fetches a URL with HttpURLConnection and copies its text body into a caller's buffer. It returns
 * the status code so that callers can tell an error answer from a success.
 */
package com.jalvirix.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * An HTTP GET of the URL. The response body, or the error body for a failed status, is
     * appended to res, and the status code is returned.
     */
    public static int get(String url, StringBuffer res) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            int statusCode = con.getResponseCode();
            // Statuses of 400 and up carry their body only in the error stream. That stream is
            // null when the server sent no body, hence the check below.
            InputStream body = statusCode < 400 ? con.getInputStream() : con.getErrorStream();
            if (body != null) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(body, "UTF-8"))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        // readLine strips CR and LF endings, so every line, the last one included,
                        // ends with a single '\n'.
                        res.append(line).append('\n');
                    }
                }
            }
            return statusCode;
        } finally {
            con.disconnect();
        }
    }
}
