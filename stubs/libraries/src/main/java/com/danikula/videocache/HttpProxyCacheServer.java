/*
 * Stand-in for AndroidVideoCache (com.danikula:videocache), which no registry serves. It runs no
 * local caching proxy: getProxyUrl hands back the video's own URL, which the player streams
 * directly, as the real server does whenever its proxy is not running.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    /**
     * The context is ignored here, while the library uses it to find its cache directory.
     */
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
