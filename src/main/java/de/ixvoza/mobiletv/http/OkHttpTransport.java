/*
 * Adapts google-http-client to OkHttp. buildRequest gives one OkHttpRequest per call, which
 * gathers headers and timeouts in a Request.Builder; execute buffers the body, sends it
 * synchronously through a copy of the shared client carrying those timeouts, and wraps the reply
 * in OkHttpResponse, which answers from OkHttp's Response until disconnect closes it.
 */
package de.ixvoza.mobiletv.http;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A google-http-client transport that hands every request on to OkHttp.
 */
public class OkHttpTransport extends HttpTransport {

    /**
     * Shared by every request; execute derives a per-request client with newBuilder, which shares
     * this one's connection pool, so per-request timeouts never change it.
     */
    private final OkHttpClient client;

    public OkHttpTransport() {
        this(new OkHttpClient());
    }

    public OkHttpTransport(OkHttpClient client) {
        this.client = client;
    }

    @Override
    protected LowLevelHttpRequest buildRequest(String method, String url) {
        return new OkHttpRequest(method, url);
    }

    private final class OkHttpRequest extends LowLevelHttpRequest {
        private final String method;
        private final Request.Builder builder;
        /**
         * Both default to 20000 ms, 20 seconds, and stay so unless the library calls setTimeout
         * before execute.
         */
        private int connectTimeout = 20000;
        private int readTimeout = 20000;

        OkHttpRequest(String method, String url) {
            this.method = method;
            builder = new Request.Builder().url(url);
        }

        @Override
        public void addHeader(String name, String value) {
            builder.addHeader(name, value);
        }

        @Override
        public void setTimeout(int connectTimeout, int readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        @Override
        public LowLevelHttpResponse execute() throws IOException {
            RequestBody body = null;
            // The streaming content is written whole into memory first, because RequestBody.create
            // here takes a byte array.
            if (getStreamingContent() != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                getStreamingContent().writeTo(out);
                // A null content type gives a body without a Content-Type header.
                body = RequestBody.create(getContentType() == null ? null : MediaType.parse(getContentType()), out.toByteArray());
                if (getContentEncoding() != null) {
                    builder.header("Content-Encoding", getContentEncoding());
                }
            } else if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
                body = RequestBody.create(null, new byte[0]);
            }
            OkHttpClient timed = client.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build();
            // Blocks the calling thread until the response headers arrive, or throws IOException
            // on a failure or timeout.
            return new OkHttpResponse(timed.newCall(builder.method(method, body).build()).execute());
        }
    }

    private static final class OkHttpResponse extends LowLevelHttpResponse {
        private final Response response;

        OkHttpResponse(Response response) {
            this.response = response;
        }

        @Override
        public InputStream getContent() {
            return response.body() == null ? null : response.body().byteStream();
        }

        @Override
        public String getContentEncoding() {
            return response.header("Content-Encoding");
        }

        @Override
        public long getContentLength() {
            // -1 means the length is unknown, which is also what OkHttp's contentLength returns
            // when the server sent no length.
            return response.body() == null ? -1 : response.body().contentLength();
        }

        @Override
        public String getContentType() {
            return response.header("Content-Type");
        }

        @Override
        public String getStatusLine() {
            // E.g. protocol http/1.1, code 200 and message OK give "HTTP/1.1 200 OK".
            return response.protocol().toString().toUpperCase() + " " + response.code() + " " + response.message();
        }

        @Override
        public int getStatusCode() {
            return response.code();
        }

        @Override
        public String getReasonPhrase() {
            return response.message();
        }

        @Override
        public int getHeaderCount() {
            // Headers are indexed 0 to size-1; getHeaderName and getHeaderValue at one index form
            // a pair, and a repeated header appears once per value.
            return response.headers().size();
        }

        @Override
        public String getHeaderName(int index) {
            return response.headers().name(index);
        }

        @Override
        public String getHeaderValue(int index) {
            return response.headers().value(index);
        }

        @Override
        public void disconnect() {
            // Closing releases the connection, after which the content stream can no longer be
            // read.
            response.close();
        }
    }
}
