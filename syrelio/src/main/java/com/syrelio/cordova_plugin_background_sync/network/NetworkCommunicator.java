/*
 * Sends one HTTP POST on an AsyncTask worker thread and reports the outcome to a NetworkListener.
 * A caller sets the URL, method type, listener and any of headers, form parameters, files or JSON
 * through setters, then executes the task. onPreExecute cancels the run and reports
 * NO_INTERNET_CONNECTION when ApplicationUtils finds no connectivity; otherwise doInBackground
 * calls postData. postData builds the request, creates an OkHttpClient with fixed timeouts, swaps
 * in a TLS socket factory for https URLs, runs the call synchronously and routes the result to
 * success or communicationError. Callbacks made from postData run on the worker thread, not the
 * calling thread.
 */
package com.syrelio.cordova_plugin_background_sync.network;

import android.content.Context;
import android.os.AsyncTask;

import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.log4j.Level;

/**
 * This class is responsible for the network communication between the Client and the Server. The
 * purpose of this class is to establish the network communication with the server. This class, has
 * various attributes which can be used to provide the necessary data to create HTTP Headers, HTTP
 * body, URL etc. The Destination URL where the data has to be sent is provided using
 * {@link HttpUrl}
 */

public class NetworkCommunicator extends AsyncTask {

    /**
     * Media types passed to MediaType.parse: JSON bodies use the first, files ending in .zip the
     * second, and all other files the third.
     */
    private static final String JSON_DATA = "application/json; charset=utf-8";
    private static final String ZIP_DATA = "application/zip; charset=utf-8";
    private static final String STREAM_DATA = "application/octet-stream; charset=utf-8";
    private static final long WRITE_TIME_OUT = 120000;                 // 2 min write time out
    private static final long CONNECT_TIME_OUT = 120000;               // 2 min connect time out
    private static final long READ_TIME_OUT = 120000;                  // 2 min read time out
    /**
     * OkHttp sends ping frames only on HTTP/2 and web socket connections, so this interval has no
     * effect on HTTP/1.1 calls.
     */
    private static final long PING_INTERVAL = 120000;                  // 2 min ping interval
    /**
     * Request inputs set before execution. postData turns each non-empty one into a body, and a
     * body set later replaces an earlier one.
     */
    private ArrayList<File> files;
    private HashMap<String, String> headers;
    private String jsonData;
    private MethodType methodType;
    private NetworkListener networkListener;
    /**
     * Rebuilt on every postData call; provideHttpClient derives from it, so it must be assigned
     * before that method runs.
     */
    private OkHttpClient okHttpClient;
    private HashMap<String, String> requestParameters;
    private HttpUrl url;
    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Exception codes in the case of network error and URL issues
     */
    public static final int IO_EXCEPTION = 100;
    /**
     * sendError puts both these codes and raw HTTP status codes into the same NetworkError code
     * field, so a listener can receive 400 or 500 from either source.
     */
    public static final int UNKNOWN_HOST_EXCEPTION = 200;
    public static final int SOCKET_TIMEOUT_EXCEPTION = 300;
    public static final int CONNECTION_TIMEOUT_EXCEPTION = 400;
    public static final int SECURITY_EXCEPTION = 500;
    public static final int NO_INTERNET_CONNECTION = 600;

    /**
     * The context serves only the connectivity check in onPreExecute.
     */
    public NetworkCommunicator(final Context context) {
        this.context = context;
    }

    /**
     * Picks the zip type only for an existing regular file whose name ends in .zip. A null file, a
     * missing file or a directory falls back to octet-stream. For example, a.zip gives
     * application/zip, while a.ZIP and a.bin give octet-stream because endsWith is case sensitive.
     */
    private MediaType getMediaType(final File file) {
        if (file != null && file.exists() && !file.isDirectory()
                && file.getName().endsWith(".zip"))
            return MediaType.parse(ZIP_DATA);
        return MediaType.parse(STREAM_DATA);
    }

    private void postData() throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        appLogging.log (NetworkCommunicator.class, Level.INFO, "URL - " + url);

        // An empty or null map adds no headers, so the request keeps OkHttp's defaults.
        if (headers != null && headers.size() > 0) {
            Headers.Builder headerBuilder = new Headers.Builder();
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                headerBuilder.add(key, value);
                // header values may carry credentials, so only the name is logged
                appLogging.log (NetworkCommunicator.class, Level.INFO, "Header - " + key);
            }
            builder.headers(headerBuilder.build());
        }
        // Form parameters turn the request into a form-encoded POST with these fields as the body.
        if (requestParameters != null && requestParameters.size() > 0) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (String key : requestParameters.keySet()) {
                String value = requestParameters.get(key);
                formBodyBuilder.add(key, requestParameters.get(key));
                appLogging.log (NetworkCommunicator.class, Level.INFO, "Form Body Parameters - " + key + ":" + value);
            }
            builder.post(formBodyBuilder.build());
        }
        // Each file becomes one part whose field name and filename are both the file's name. If
        // form parameters were also set, this multipart body replaces them, because a later
        // builder.post overrides the earlier body.
        if (files != null && files.size() > 0) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (File file : files) {
                RequestBody requestBody = RequestBody.create(getMediaType(file), file);
                multipartBuilder.addFormDataPart(file.getName(), file.getName(), requestBody);
            }
            builder.post(multipartBuilder.build());
        }
        // Blank or whitespace-only JSON is skipped. A non-blank value becomes the final body and
        // replaces any form or multipart body set above.
        if (jsonData != null && !jsonData.trim().isEmpty()) {
            builder.post(RequestBody.create(MediaType.parse(JSON_DATA), jsonData));
        }

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.writeTimeout(WRITE_TIME_OUT, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.pingInterval(PING_INTERVAL, TimeUnit.MILLISECONDS);
        // If no body was added, post was never called, and the request keeps the builder's default
        // GET method.
        Request request = builder.build();
        okHttpClient = okHttpClientBuilder.build();
        // Only https requests get the client rebuilt with the custom TLS factory; plain http uses
        // the client built just above.
        if (request.isHttps()) {
            okHttpClient = provideHttpClient(provideSSLSocketFactory(), provideX509TrustManager());
        }

        // execute blocks this worker thread until a response arrives or a timeout or connection
        // failure throws IOException, which doInBackground reports as IO_EXCEPTION.
        Response response = okHttpClient.newCall(request).execute();
        appLogging.log (NetworkCommunicator.class, Level.INFO, "Response - " + response);
        // An unsuccessful response is closed without reading its body. Its status code and reason
        // phrase remain readable from the Response after closing.
        if (!response.isSuccessful()) {
            response.close();
            sendError(response.code(), response.message());
        } else {
            String responseString = null;
            if (response.body() != null) {
                // string() reads the whole body into memory and closes it, so the body can be read
                // only once.
                responseString = response.body().string();
                appLogging.log (NetworkCommunicator.class, Level.INFO, "Response Body - " + responseString);
            }
            // responseString stays null when there is no body, and the listener receives that
            // null.
            sendSuccessResponse(responseString);
        }
    }

    /**
     * Called only from postData after okHttpClient is assigned. newBuilder copies that client's
     * settings, and the returned client replaces it.
     */
    private OkHttpClient provideHttpClient(final SSLSocketFactory sslSocketFactory, final X509TrustManager trustManager) {
        // Built from the client with the timeouts, so HTTPS keeps them.
        return okHttpClient.newBuilder()
                .sslSocketFactory(sslSocketFactory, trustManager)
                .build();
    }

    /**
     * Falls back to the platform default factory when the TLS context cannot be set up, so a
     * factory is returned in both cases.
     */
    private SSLSocketFactory provideSSLSocketFactory() {
        SSLSocketFactory sslSocketFactory;
        try {
            sslSocketFactory = new MySSLSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | UnrecoverableKeyException e) {
            appLogging.log (NetworkCommunicator.class, Level.ERROR, "not tls ssl socket factory available");
            appLogging.log (NetworkCommunicator.class, e);
            sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        return sslSocketFactory;
    }

    /**
     * Passing a null KeyStore loads the platform's default trusted certificates, and the first
     * manager returned is taken as the X509 one. On either caught exception the method logs the
     * failure and returns null.
     */
    private X509TrustManager provideX509TrustManager() {
        X509TrustManager x509TrustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
            x509TrustManager = (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            appLogging.log (NetworkCommunicator.class, Level.ERROR, "Trust manager not available");
            appLogging.log (NetworkCommunicator.class, e);
        }
        return x509TrustManager;
    }

    /**
     * Does nothing when no listener is set, so the error is then neither delivered nor logged.
     */
    private void sendError(final int code, final String message) {
        if (networkListener != null) {
            NetworkError networkError = new NetworkError();
            networkError.setCode(code);
            networkError.setMessage(message);
            networkListener.communicationError(networkError);
        }
    }

    private void sendSuccessResponse(final String responseData) {
        if (networkListener != null) {
            networkListener.success(responseData);
        }
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // methodType must be set before execution; a null value makes this switch throw
        // NullPointerException on the worker thread.
        switch (methodType) {
            case POST:
                try {
                    postData();
                } catch (IOException e) {
                    appLogging.log (NetworkCommunicator.class, e);
                    sendError(IO_EXCEPTION, e.getMessage());
                }
                break;
        }
        return null;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getJsonData() {
        return jsonData;
    }

    public MethodType getMethodType() {
        return methodType;
    }

    public NetworkListener getNetworkListener() {
        return networkListener;
    }

    public HashMap<String, String> getRequestParameters() {
        return requestParameters;
    }

    public HttpUrl getUrl() {
        return url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the thread that executed the task before any background work. cancel(true) at
        // this point keeps doInBackground from running, and this error callback fires on that
        // calling thread.
        if (!ApplicationUtils.isInternetAvailable(context)) {
            cancel(true);
            sendError(NO_INTERNET_CONNECTION, "No Internet Available");
        }
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setMethodType(MethodType methodType) {
        this.methodType = methodType;
    }

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void setRequestParameters(HashMap<String, String> requestParameters) {
        this.requestParameters = requestParameters;
    }

    public void setUrl(HttpUrl url) {
        this.url = url;
    }

    /**
     * Chosen through setMethodType and switched on in doInBackground.
     */
    public enum MethodType {
        GET, POST
    }

    /**
     * Wraps a TLS SSLContext. Two overloads delegate to that context's factory: the layered
     * createSocket(socket, host, port, autoClose) and the no-argument createSocket. The other
     * overloads and the cipher-suite lists do not delegate.
     */
    @SuppressWarnings("deprecation")
    private class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * Created by a field initialiser, which runs before the constructor body, so a
         * NoSuchAlgorithmException from getInstance is thrown through the constructor's throws
         * clause.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            // null trust managers make the context use the platform's default certificate checks
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket; autoClose decides whether closing the
            // TLS socket also closes the underlying one.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected TLS socket from the context's factory; the caller connects it
            // afterwards.
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException, UnknownHostException {
            return null;
        }
        @Override
        public Socket createSocket(InetAddress address, int port,
                                   InetAddress localAddress, int localPort) throws IOException {
            return null;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }
    }
}
