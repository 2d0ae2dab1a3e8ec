/*
 * Every public method ends in send, which runs request on a shared thread pool and posts the
 * filled ServiceResult back through a main-looper handler. Request bodies are built lazily through
 * Body, so even a multipart file is read on the worker thread. Once a request finishes, any
 * ConsumerLoginResult carrying an access token starts a new session, and a successful request
 * flagged keepsSessionAlive resets the session timer. Failures come in three kinds: an IOException
 * marks the result network-unavailable, JSON that doesn't fit the type sets error with an empty
 * result, and a non-2xx reply sets error with the parsed or empty result.
 */
package com.belsavik.mobilebenefits.request;

import android.os.Handler;
import android.os.Looper;

import com.belsavik.mobilebenefits.MobileBenefitsApplication;
import com.belsavik.mobilebenefits.manager.SessionManager;
import com.belsavik.mobilebenefits.service.auth.AuthHeaderBuilder;
import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the service off the main thread and calls back on the main thread. A reply
 * is read as JSON into the given type, or kept as raw bytes with its content type when the type
 * is byte[]. An error reply fills ServiceResult.result; a request that can't reach the service is
 * marked network-unavailable.
 */
public final class DataRequestHelper
{
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String JSON_CONTENT_TYPE = "application/json";
    /**
     * A cached pool reuses idle threads and starts a new one when every thread is busy, so
     * concurrent requests never wait in a queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Moshi MOSHI = new Moshi.Builder().build();

    private DataRequestHelper()
    {
    }

    public static <T> void get(String uri, Class<T> type, boolean keepsSessionAlive, ResultCallback<T> callback, String accessToken)
    {
        send("GET", uri, null, null, type, keepsSessionAlive, callback, accessToken);
    }

    public static <T> void post(String uri, Class<T> type, boolean keepsSessionAlive, ResultCallback<T> callback, String accessToken)
    {
        // An empty body still makes the request send a form Content-Type and open an output
        // stream.
        send("POST", uri, () -> new byte[0], FORM_CONTENT_TYPE, type, keepsSessionAlive, callback, accessToken);
    }

    /**
     * Posts a JSON body (a receipt's label).
     */
    public static <T> void post(String uri, byte[] body, Class<T> type, boolean keepsSessionAlive, ResultCallback<T> callback, String accessToken)
    {
        send("POST", uri, () -> body, JSON_CONTENT_TYPE, type, keepsSessionAlive, callback, accessToken);
    }

    /**
     * Posts form bytes (Form.toByteArray()).
     */
    public static <T> void postBytes(String uri, byte[] body, Class<T> type, boolean keepsSessionAlive, ResultCallback<T> callback, String accessToken)
    {
        send("POST", uri, () -> body, FORM_CONTENT_TYPE, type, keepsSessionAlive, callback, accessToken);
    }

    /**
     * Posts a form (Form.toByteArray()). monitorTransaction is taken from the screen's submit
     * action; no request signal for it is known, so it changes nothing here.
     */
    public static <T> void postForm(String uri, byte[] body, Class<T> type, boolean keepsSessionAlive, boolean monitorTransaction, ResultCallback<T> callback, String accessToken)
    {
        postBytes(uri, body, type, keepsSessionAlive, callback, accessToken);
    }

    /**
     * Uploads the file as multipart/form-data, in one part named "file", under fileName or else
     * the file's own name.
     */
    public static <T> void postFile(String uri, File file, String fileName, String mimeType, Class<T> type, boolean keepsSessionAlive, ResultCallback<T> callback, LoadingIndicator loadingIndicator, String accessToken)
    {
        // The boundary is made outside the lambda because the same string must appear both in the
        // body and in the Content-Type header passed to send.
        String boundary = UUID.randomUUID().toString();
        send("POST", uri, () ->
        {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For example, with fileName null, a file named a.pdf and mimeType null, the part
            // header reads filename="a.pdf" and Content-Type: application/octet-stream.
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + (fileName != null ? fileName : file.getName()) + "\"\r\n"
                    + "Content-Type: " + (mimeType == null ? "application/octet-stream" : mimeType) + "\r\n\r\n";
            body.write(head.getBytes(StandardCharsets.UTF_8));
            // The whole file is held in memory; readAll closes the stream. A file that can't be
            // opened throws FileNotFoundException, which send turns into network-unavailable.
            body.write(readAll(new FileInputStream(file)));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return body.toByteArray();
        }, "multipart/form-data; boundary=" + boundary, type, keepsSessionAlive, callback, accessToken);
    }

    public static <T> void delete(String uri, Class<T> type, boolean keepsSessionAlive, ResultCallback<T> callback, String accessToken)
    {
        send("DELETE", uri, null, null, type, keepsSessionAlive, callback, accessToken);
    }

    /**
     * Throwing IOException lets a failure while building the body land in send's catch, the same
     * as a connection failure.
     */
    private interface Body
    {
        byte[] get() throws IOException;
    }

    private static <T> void send(String method, String uri, Body body, String contentType, Class<T> type, boolean keepsSessionAlive, ResultCallback<T> callback, String accessToken)
    {
        // The handler is bound to the main looper, not to the caller's thread, so callbacks reach
        // the main thread whichever thread called.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() ->
        {
            ServiceResult<T> result = new ServiceResult<>();
            try
            {
                request(method, uri, body, contentType, type, accessToken, result);
            }
            catch (IOException e)
            {
                result.markAsNetworkUnavailable();
            }
            catch (JsonDataException e)
            {
                // The body parsed, but its shape didn't fit the type; the empty
                // ConsumerLoginResult keeps result.result non-null for callers.
                result.error = e;
                result.result = new ConsumerLoginResult();
            }

            SessionManager sessionManager = SessionManager.getInstance(MobileBenefitsApplication.getContext());
            // The token is taken from whichever result carries one, whether it came from a success
            // body or an error body.
            if (result.result != null && result.result.accessToken != null)
                sessionManager.setAccessToken(result.result.accessToken);
            if (keepsSessionAlive && !result.hasError())
                sessionManager.resetSession();

            // The callback is posted for every outcome, including failures.
            mainHandler.post(() -> callback.onCallback(result));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void request(String method, String uri, Body body, String contentType, Class<T> type, String accessToken, ServiceResult<T> result) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try
        {
            connection.setRequestMethod(method);
            // Without a token, no Authorization header is sent.
            if (accessToken != null)
                connection.setRequestProperty("Authorization", AuthHeaderBuilder.buildAuthorizationHeader(accessToken));
            if (body != null)
            {
                // The body is built before any output is opened, so a failure here leaves nothing
                // half-written.
                byte[] bytes = body.get();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(bytes);
                }
            }

            int code = connection.getResponseCode();
            boolean successful = code >= 200 && code < 300;
            // getErrorStream may return null when there is no reply body; readAll then gives an
            // empty array.
            byte[] reply = readAll(successful ? connection.getInputStream() : connection.getErrorStream());
            result.contentType = connection.getContentType();

            if (successful)
            {
                // When the type is byte[], the raw bytes pass through unparsed; the content type
                // kept above goes with them.
                result.data = type == byte[].class ? (T) reply : MOSHI.adapter(type).fromJson(new String(reply, StandardCharsets.UTF_8));
                // Login replies are copied to result.result so that send can find the new token.
                if (result.data instanceof ConsumerLoginResult)
                    result.result = (ConsumerLoginResult) result.data;
                return;
            }

            ConsumerLoginResult errorResult = null;
            try
            {
                errorResult = MOSHI.adapter(ConsumerLoginResult.class).fromJson(new String(reply, StandardCharsets.UTF_8));
            }
            catch (IOException | JsonDataException e)
            {
                // Not a result: only the status code is known.
            }
            // For example, a 500 reply with an HTML body doesn't parse, so the result is empty and
            // the error message reads "HTTP 500".
            result.result = errorResult == null ? new ConsumerLoginResult() : errorResult;
            result.error = new IOException(result.result.message != null ? result.result.message : "HTTP " + code);
        }
        finally
        {
            // Runs even when reading or parsing throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }

    /**
     * A null stream yields an empty array; any stream given is read to its end and then closed.
     */
    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null)
            return out.toByteArray();
        try (InputStream input = in)
        {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; )
                out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
