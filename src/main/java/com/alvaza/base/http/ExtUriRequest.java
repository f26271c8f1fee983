/*
 * Describes one HTTP request and turns it into an OkHttp Request in build. Every constructor
 * passes through the three-argument one, which sets the method; the form constructors then fill
 * formData. build adds the headers, then puts formData in the query string for GET and HEAD. For
 * any other method it sends the json string as the body when one is set, and formData as a form
 * otherwise.
 */
package com.alvaza.base.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request of {@link AsyncHttpClient}: URL, method (POST unless told), and a form or a JSON body.
 * For GET and HEAD the form fields go into the query string.
 */
public class ExtUriRequest {

    private final String url;
    private final String method;
    private final String json;
    /**
     * Replaced rather than modified by setFormData, so a caller's list is never shared.
     */
    private ArrayList<NameValuePair> formData = new ArrayList<NameValuePair>();

    public ExtUriRequest(String url, HashMap<String, String> params) {
        // HashMap iteration order is unspecified, so the fields can go out in any order.
        this(url, "POST", null);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formData.add(new NameValuePair(entry.getKey(), entry.getValue()));
            }
        }
    }

    public ExtUriRequest(String url, NameValuePair... params) {
        this(url, "POST", null);
        if (params != null) {
            // A null varargs array adds nothing, and duplicate names are kept.
            formData.addAll(Arrays.asList(params));
        }
    }

    public ExtUriRequest(String url, ArrayList<NameValuePair> params) {
        this(url, "POST", null);
        setFormData(params);
    }

    /**
     * A POST whose body is json.
     */
    public ExtUriRequest(String url, String json) {
        this(url, "POST", json);
    }

    /**
     * @param json the body, or null for a form (see {@link #setFormData})
     */
    public ExtUriRequest(String url, String method, String json) {
        this.url = url;
        // For example, "get" becomes "GET" so that build's GET check matches.
        this.method = method == null ? "POST" : method.toUpperCase();
        this.json = json;
    }

    public void setFormData(ArrayList<NameValuePair> params) {
        // A null list becomes an empty one.
        formData = params == null ? new ArrayList<NameValuePair>() : new ArrayList<NameValuePair>(params);
    }

    /**
     * The OkHttp request with the given headers.
     */
    Request build(List<NameValuePair> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (NameValuePair header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        // OkHttp rejects a body for GET and HEAD, so the fields go into the query, and any json is
        // not sent.
        if ("GET".equals(method) || "HEAD".equals(method)) {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL; HttpRequestTask
            // reports it as a failure with status 0.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (NameValuePair field : formData) {
                urlBuilder.addQueryParameter(field.getName(), field.getValue());
            }
            return builder.url(urlBuilder.build()).method(method, null).build();
        }
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(MediaTypes.jsonMediaType, json);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair field : formData) {
                // A null value goes out as an empty field. On the query path it is passed as is.
                form.add(field.getName(), field.getValue() == null ? "" : field.getValue());
            }
            body = form.build();
        }
        return builder.url(url).method(method, body).build();
    }
}
