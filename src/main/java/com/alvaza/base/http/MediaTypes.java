/*
 * Holds the OkHttp media types for JSON and markdown bodies; the static block parses two more
 * without keeping them.
 */
package com.alvaza.base.http;

import okhttp3.MediaType;

class MediaTypes {

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType markdownMediaType = MediaType.parse("text/x-markdown; charset=utf-8");

    static {
        MediaType.parse("image/png");
        MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
    }
}
