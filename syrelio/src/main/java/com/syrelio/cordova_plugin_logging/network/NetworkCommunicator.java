/*
 * Sends one HTTP request on an AsyncTask and reports the result to a NetworkListener. The caller
 * sets url, methodType and any headers, files, form parameters or JSON, then executes the task.
 * onPreExecute cancels the task when there is no connection. doInBackground calls postData only
 * for POST, and postData builds the body, sets up an OkHttp client with two-minute timeouts and a
 * TLS socket factory for HTTPS, and runs the call synchronously. The outcome reaches the listener
 * as success with the body text or communicationError with a code, from the background thread.
 */
package com.syrelio.cordova_plugin_logging.network;

import android.content.Context;
import android.os.AsyncTask;

import com.syrelio.cordova_plugin_logging.utils.ApplicationUtils;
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

public class NetworkCommunicator extends AsyncTask {
    /**
     * These codes reach the listener through the same code field as HTTP statuses. Their values
     * overlap real statuses such as 400 and 500, which sendError also passes on.
     */
    public static final int CONNECTION_TIMEOUT_EXCEPTION = 400;
    public static final int UNKNOWN_HOST_EXCEPTION = 200;
    public static final int NO_INTERNET_CONNECTION = 600;
    public static final int SECURITY_EXCEPTION = 500;
    public static final int IO_EXCEPTION = 100;
    public static final int SOCKET_TIMEOUT_EXCEPTION = 300;
    /**
     * 2 * 60 * 1000 = 120,000 ms, so connect, read and write each allow two minutes.
     */
    private static final long CONNECT_TIME_OUT = 2 * 60 * 1000;
    private static final long READ_TIME_OUT = 2 * 60 * 1000;
    private static final long WRITE_TIME_OUT = 2 * 60 * 1000;
    /**
     * OkHttp sends pings only on HTTP/2 and WebSocket connections.
     */
    private static final long PING_INTERVAL = 2 * 60 * 1000;
    private static final String JSON_DATA = "application/json; charset=utf-8";
    private static final String ZIP_DATA = "application/zip; charset=utf-8";
    private static final String STREAM_DATA = "application/octet-stream; charset=utf-8";
    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;
    private ArrayList<File> files;
    private HashMap<String, String> headers;
    private String jsonData;
    private MethodType methodType;
    private NetworkListener networkListener;
    private HashMap<String, String> requestParameters;
    private HttpUrl url;
    private OkHttpClient okHttpClient;

    public NetworkCommunicator(Context context) {
        this.context = context;
    }

    /**
     * Picks the zip type only for an existing regular file ending in ".zip". For example,
     * "logs.txt" or a missing "a.zip" is sent as octet-stream.
     */
    private MediaType getMediaType(File file) {
        if (file != null && file.exists() && !file.isDirectory() && file.getName().endsWith(".zip")) {
            return MediaType.parse(ZIP_DATA);
        } else {
            return MediaType.parse(STREAM_DATA);
        }
    }

    /**
     * Body precedence: files produce a multipart form with the parameters added as extra fields;
     * otherwise parameters produce a URL-encoded form. A non-blank jsonData then replaces either
     * body, because the last builder.post wins. If none of these is set, the request keeps
     * OkHttp's default GET.
     */
    private void postData() throws IOException {
        Response response = null;

        Request.Builder builder = new Request.Builder();

        builder.url(url);

        appLogging.log(NetworkCommunicator.class, Level.INFO, "URL - " + url);

        if (headers != null && headers.size() > 0) {
            Headers.Builder headerBuilder = new Headers.Builder();

            for (String key : headers.keySet()) {
                String value = headers.get(key);

                headerBuilder.add(key, value);

                // header values may carry credentials, so only the name is logged
                appLogging.log(NetworkCommunicator.class, Level.INFO, "Header - " + key);
            }

            // Replaces every header on the builder with the set collected above.
            builder.headers(headerBuilder.build());
        }

        if (files != null && files.size() > 0) {
            MultipartBody.Builder formBuilder = null;

            formBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            for (File file : files) {
                RequestBody fileBody = RequestBody.create(getMediaType(file), file);

                // Each file's name serves as both the form field name and the filename.
                formBuilder.addFormDataPart(file.getName(), file.getName(), fileBody);
            }

            if (requestParameters != null && requestParameters.size() > 0) {
                for (String key : requestParameters.keySet()) {
                    String value = requestParameters.get(key);

                    formBuilder.addFormDataPart(key, requestParameters.get(key));

                    appLogging.log(NetworkCommunicator.class, Level.INFO, "Multipart Body Parameters - " + key + ":" + value);
                }
            }

            builder.post(formBuilder.build());
        } else if (requestParameters != null && requestParameters.size() > 0) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (String key : requestParameters.keySet()) {
                String value = requestParameters.get(key);

                formBuilder.add(key, requestParameters.get(key));

                appLogging.log(NetworkCommunicator.class, Level.INFO, "Form Body Parameters - " + key + ":" + value);
            }

            builder.post(formBuilder.build());
        }

        // This comes after the form bodies on purpose, so JSON always takes priority when present.
        if (jsonData != null && !jsonData.trim().isEmpty()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse(JSON_DATA), jsonData);
            builder.post(requestBody);
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        clientBuilder.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(WRITE_TIME_OUT, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
        clientBuilder.pingInterval(PING_INTERVAL, TimeUnit.MILLISECONDS);

        Request request = builder.build();
        // The plain client must be assigned first, because provideHttpClient reads okHttpClient to
        // copy its timeouts.
        okHttpClient = clientBuilder.build();

        if (request.isHttps()) {
            // A failed key-store setup falls back to the default socket factory; the trust manager
            // is the system default.
            okHttpClient = provideHttpClient(provideSSLSocketFactory(), provideX509TrustManager());
        }

        // execute blocks until the call finishes. An IOException propagates to doInBackground,
        // which reports it as IO_EXCEPTION.
        response = okHttpClient.newCall(request).execute();

        appLogging.log(NetworkCommunicator.class, Level.INFO, "Response - " + response);

        // Any non-2xx status is passed on with its own HTTP code and message, not one of the
        // constants above.
        if (!response.isSuccessful()) {
            response.close();
            sendError(response.code(), response.message());
        } else {
            String responseBody = null;

            if (response.body() != null) {
                // string() reads the whole body and consumes it, so the body can be read only once
                // here.
                responseBody = response.body().string();
                appLogging.log(NetworkCommunicator.class, Level.INFO, "Response Body - " + responseBody);
            }

            sendSuccessResponse(responseBody);
        }
    }

    /**
     * Only valid after postData has assigned okHttpClient.
     */
    private OkHttpClient provideHttpClient(SSLSocketFactory sslFactory, X509TrustManager trustManager) {
        // Built from the client with the timeouts, so HTTPS keeps them.
        return okHttpClient.newBuilder()
                .sslSocketFactory(sslFactory, trustManager)
                .build();
    }

    /**
     * If building the TLS factory throws, the platform's default SSL factory is used instead and
     * the failure is logged.
     */
    private SSLSocketFactory provideSSLSocketFactory() {
        SSLSocketFactory sslSocketFactory;

        try {
            sslSocketFactory = new MySSLSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException | UnrecoverableKeyException e) {
            appLogging.log(NetworkCommunicator.class, Level.ERROR, "not tls ssl socket factory available");
            appLogging.log(NetworkCommunicator.class, e);
            sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        return sslSocketFactory;
    }

    /**
     * Initialising with a null KeyStore loads the system's default trusted certificates. The first
     * manager is assumed to be X509. Returns null if the factory cannot be created.
     */
    private X509TrustManager provideX509TrustManager() {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            appLogging.log(NetworkCommunicator.class, Level.ERROR, "Trust manager not available");
            appLogging.log(NetworkCommunicator.class, e);
        }
        return trustManager;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void sendError(int code, String message) {
        if (networkListener != null) {
            NetworkError networkError = new NetworkError();

            networkError.setCode(code);
            networkError.setMessage(message);

            networkListener.communicationError(networkError);
        }
    }

    private void sendSuccessResponse(String responseMessage) {
        if (networkListener != null) {
            networkListener.success(responseMessage);
        }
    }

    /**
     * Only POST does work; GET and any other type return null without calling the listener.
     * Listener callbacks therefore run on the AsyncTask's background thread.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        switch (methodType) {
            case POST:
                try {
                    postData();
                } catch (IOException e) {
                    appLogging.log(NetworkCommunicator.class, e);

                    sendError(IO_EXCEPTION, e.getMessage());
                }
                break;
            case GET:
                break;
            default:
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

    /**
     * Runs on the thread that called execute, before any background work. Cancelling here stops
     * doInBackground from running, so the listener receives only NO_INTERNET_CONNECTION.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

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
     * Only POST has a handler in doInBackground.
     */
    public enum MethodType {
        GET,
        POST
    }

    /**
     * Wraps an SSLContext that uses the platform's default key and trust managers. OkHttp layers
     * TLS over an already connected socket through createSocket(Socket, host, port, autoClose),
     * which delegates to that context.
     */
    private class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * The constructor declares the checked exception that SSLContext.getInstance can throw in
         * this field initializer.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super();
            // null trust managers make the context use the platform's default certificate validation
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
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

        /**
         * Returns an unconnected socket from the TLS context's own factory.
         */
        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        /**
         * Wraps the given plain socket in TLS for the named host and port; autoClose controls
         * whether closing the TLS socket also closes the one underneath.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
    }
}
