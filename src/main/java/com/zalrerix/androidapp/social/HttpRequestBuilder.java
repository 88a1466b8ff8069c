package com.zalrerix.androidapp.social;

import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Helper class for constructing {@link HttpUriRequest} instances.
 * All configured parameters can be obtained only from request object.
 */
public class HttpRequestBuilder {
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    /**
     * The endpoint stays fixed. The method, path, parameters and files are reset by each get or
     * post call.
     */
    private final Uri endpoint;
    private String method;
    private String path;
    private ArrayList<NameValuePair> params;
    private Map<String, FileBody> files;

    /**
     * Create new instance of request builder and configure constant
     * request parameters.
     *
     * @param endpoint endpoint
     */
    public HttpRequestBuilder(Uri endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Create GET request for the given {@code path}.
     * All configured parameters are used as request parameters.
     *
     * @param path relative path
     * @return request builder
     * @see #build()
     */
    public HttpRequestBuilder get(String path) {
        // Starts a fresh request, discarding parameters and files added before.
        this.method = METHOD_GET;
        this.path = path;
        this.params = new ArrayList<NameValuePair>();
        this.files = new HashMap<String, FileBody>();
        return this;
    }

    /**
     * Create POST request for the given {@code path}.
     * All configured parameters are used as request form data.
     *
     * @param path relative path
     * @return request builder
     * @see #build()
     */
    public HttpRequestBuilder post(String path) {
        this.method = METHOD_POST;
        this.path = path;
        // Starts a fresh request, discarding parameters and files added before.
        this.params = new ArrayList<NameValuePair>();
        this.files = new HashMap<String, FileBody>();
        return this;
    }

    /**
     * Add GET query parameter or POST form data. By default,
     * the parameter is added even if <code>value</code> is <code>null</code>.
     * <p/>
     * <b>Important:</b> provided parameter values will be converted using
     * <code>String.valueOf(value)</code> call.
     *
     * @param name  parameter name
     * @param value parameter value
     * @return request builder
     * @see #build()
     */
    public HttpRequestBuilder param(String name, Object value) {
        // A null value is sent as the text "null". For example, param("q", null) produces q=null.
        return param(name, value, true);
    }

    /**
     * Add GET query parameter or POST form data.
     * <p/>
     * <b>Important:</b> provided parameter values will be converted using
     * <code>String.valueOf(value)</code> call.
     *
     * @param name         parameter name
     * @param value        parameter value
     * @param allowMissing if <code>true</code>, parameter will be added even if
     *                     <code>value</code> is <code>null</code>
     * @return request builder
     * @see #build()
     */
    public HttpRequestBuilder param(String name, Object value,
                                    boolean allowMissing) {
        // With allowMissing false, a null value is skipped entirely. Calling param before get or
        // post throws NullPointerException because the list does not exist yet.
        if (value != null || allowMissing)
            this.params.add(new BasicNameValuePair(name, String.valueOf(value)));
        return this;
    }

    /**
     * Add file as POST parameter. This parameter may be used only
     * within POST request.
     * <p/>
     * <b>Note:</b> caller should not modify file content until returned
     * instance of {@link HttpUriRequest} is processed.
     *
     * @param name       parameter name
     * @param file       file to upload
     * @param mimeType   file MIME type
     * @return request builder
     * @see #build()
     */
    public HttpRequestBuilder file(String name, File file, String mimeType) {
        // Files are accepted only after post(). Before any method is chosen, or after get(), this
        // throws.
        if (!METHOD_POST.equals(this.method))
            throw new IllegalStateException("files is allowed for POST only");
        // A second file with the same name replaces the first. File parts have no guaranteed
        // order.
        this.files.put(name, new FileBody(file, mimeType));
        return this;
    }

    /**
     * Build the resulting {@link HttpUriRequest} request instance.
     * This method can be called multiple times to enable multiple
     * request of {@link HttpUriRequest} instances with different
     * content. Also, it is allowed to call other builder methods after
     * calling this method to change resulting request instance
     * (except the limitations listed below).
     * <p/>
     * <b>Note:</b> states the builder may be not reset after calling
     * this method. For example, parameter list is not reset so to create
     * new {@link HttpUriRequest} instance client should call some initializing
     * method (such as {@link #get(String)} or {@link #post(String)}.
     *
     * @return prepared request
     * @see #HttpRequestBuilder(android.net.Uri)
     * @see #get(String)
     * @see #post(String)
     * @see #param(String, Object)
     * @see #file(String, java.io.File, String)
     */
    public HttpUriRequest build() {
        // Each call builds a new request from the current state, so repeated calls produce
        // requests with identical parameters.
        if (METHOD_GET.equals(this.method)) {
            // setup GET parameters
            Uri.Builder uri = this.endpoint.buildUpon().appendEncodedPath(this.path);
            // The path is appended already encoded, so the caller must escape it. Query values are
            // encoded here; for example, "a b" becomes a%20b.
            for (NameValuePair nvp : this.params)
                uri.appendQueryParameter(nvp.getName(), nvp.getValue());
            // perform request
            return new HttpGet(uri.build().toString());
        } else if (METHOD_POST.equals(this.method)) {
            Uri uri = this.endpoint.buildUpon().appendEncodedPath(this.path).build();
            HttpPost request = new HttpPost(uri.toString());
            try {
                // Without files, parameters go as a UTF-8 URL-encoded form. With at least one
                // file, everything goes as multipart, UTF-8 text parameters first and then files.
                if (this.files.size() <= 0) {
                    // setup POST parameters as form data
                    request.setEntity(new UrlEncodedFormEntity(this.params, HTTP.UTF_8));
                } else {
                    // oops. we have files to send.
                    MultipartEntity mpe = new MultipartEntity();
                    for (NameValuePair nvp : this.params)
                        mpe.addPart(nvp.getName(), new StringBody(nvp.getValue(), Charset.forName(HTTP.UTF_8)));
                    for (Map.Entry<String, FileBody> entry : this.files.entrySet()) {
                        FileBody part = entry.getValue();
                        mpe.addPart(entry.getKey(), part);
                    }
                    request.setEntity(mpe);
                }
            } catch (UnsupportedEncodingException ex) {
                // Covers the encoding errors declared by UrlEncodedFormEntity and StringBody.
                throw new RuntimeException("UTF-8 is not supported");
            }
            return request;
        }
        throw new IllegalStateException("request method is not specified");
    }
}
