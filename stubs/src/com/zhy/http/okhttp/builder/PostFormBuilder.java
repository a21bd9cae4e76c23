// Stand-in for the okhttputils library's PostFormBuilder: a multipart/form-data POST with files.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {
    /**
     * The body is always multipart, even when only addParams is used, whereas okhttputils sends a
     * URL-encoded form when no file is added.
     */
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private final Request.Builder request = new Request.Builder();
    private int id;
    private String url;

    public PostFormBuilder id(int id) {
        this.id = id;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        request.tag(tag);
        return this;
    }

    // Content-Type is replaced by the multipart body's own (with its boundary) when sent.
    public PostFormBuilder addHeader(String name, String value) {
        request.addHeader(name, value);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        body.addFormDataPart(name, filename, RequestBody.create(mediaType, file));
        return this;
    }

    public PostFormBuilder addParams(String name, String value) {
        body.addFormDataPart(name, value);
        return this;
    }

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(request.url(url).post(body.build()).build(), id);
    }
}
