package org.utils;

import org.cocos2dx.lib.Cocos2dxExtra;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * GETs the url and returns the body as UTF-8 text.
     *
     * @throws IOException on a failed connection or an error status
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // For a 4xx or 5xx status, getInputStream throws IOException; that is how an error status
        // reaches the caller.
        return Cocos2dxExtra.getStreamAsString(connection.getInputStream(), "UTF-8");
    }
}
