/*
 * Runs one HTTP POST off the main thread as an AsyncTask. Callers set the URL, method type,
 * optional headers, form parameters, files or JSON text, and a NetworkListener through the
 * setters, then execute the task. onPreExecute checks connectivity and cancels with a
 * NO_INTERNET_CONNECTION error when offline; otherwise doInBackground calls postData. postData
 * builds the request and an OkHttp client with two-minute timeouts, switches to a TLS socket
 * factory and the default trust manager for https URLs, and runs the call synchronously. The body
 * text of a 2xx response goes to the listener's success; a non-2xx status or an IOException goes
 * to communicationError as a NetworkError.
 */
package com.syrelio.cordova_plugin_geolocation.network;

import android.content.Context;
import android.os.AsyncTask;

import com.syrelio.cordova_plugin_geolocation.utils.ApplicationUtils;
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
 * Declared with the raw AsyncTask type, so any arguments passed to execute are ignored; the
 * request is configured only through the setters, which must run before execute because
 * doInBackground reads the fields on a worker thread.
 */
public class NetworkCommunicator extends AsyncTask{

    /**
     * Connect, read and write timeouts and the ping interval are all 120000 ms, that is two
     * minutes each.
     */
    private static final long CONNECT_TIME_OUT = 120000;
    private static final long READ_TIME_OUT = 120000;
    private static final long WRITE_TIME_OUT = 120000;
    private static final long PING_INTERVAL = 120000;
    private AppLogging appLogging =
            AppLogging.getInstance();

    /**
     * Exception keys to be used to identify the type of error.
     */
    public final static int IO_EXCEPTION = 100;
    /**
     * IO_EXCEPTION is sent from doInBackground and NO_INTERNET_CONNECTION from onPreExecute; HTTP
     * failures carry the server's own status code, such as 404, rather than one of these keys.
     */
    public final static int UNKNOWN_HOST_EXCEPTION = 200;
    public final static int CONNECTION_TIMEOUT_EXCEPTION = 400;
    public final static int SOCKET_TIMEOUT_EXCEPTION = 300;
    public final static int SECURITY_EXCEPTION = 500;
    public static final int NO_INTERNET_CONNECTION = 600;

    /**
     * Used for the connectivity check in onPreExecute.
     */
    private Context context;

    /**
     * Different types of methods supported by this communicator.
     */
    public enum MethodType {

        /**
         * doInBackground sends a request only for POST; with GET it returns without a call or a
         * listener callback.
         */
        GET,POST

    }

    /**
     * Media types for the three body kinds: JSON text, .zip files, and any other file.
     */
    private static final String JSON_DATA = "application/json; charset=utf-8";
    private static final String ZIP_DATA = "application/zip; charset=utf-8";
    private static final String STREAM_DATA = "application/octet-stream; charset=utf-8";



    /**
     * Request inputs, each optional; postData checks each for null or empty before using it.
     */
    private ArrayList<File> files;
    private MethodType methodType;
    private HttpUrl url;
    /**
     * Rebuilt on every postData call, first with the timeouts and then, for https, again with the
     * TLS settings.
     */
    private OkHttpClient okHttpClient;
    private HashMap<String, String> headers;
    private HashMap<String, String> requestParameters;
    private String jsonData;


    /**
     * May be null, in which case results and errors are dropped without notice.
     */
    private NetworkListener networkListener;

    public NetworkCommunicator (Context context){
        this.context = context;
    }

    /**
     * Picks the zip type only for an existing, non-directory file whose name ends in lower-case
     * ".zip": "logs.zip" gets application/zip, while "logs.ZIP", a missing file or a directory
     * gets application/octet-stream.
     */
    private MediaType getMediaType(File file){
        if (file!=null && file.exists() && !file.isDirectory() && file.getName().endsWith(".zip")){
            return MediaType.parse(ZIP_DATA);
        }else {
            return MediaType.parse(STREAM_DATA);
        }
    }
    /**
     * Blocks the calling thread until the exchange ends, so it must run off the main thread, as it
     * does from doInBackground. Each body source calls request.post and the last one present
     * replaces earlier ones: with form parameters, files and JSON all set, only the JSON body is
     * sent. If none is set, the builder keeps its default GET method.
     */
    private void postData() throws IOException {

        Request.Builder request = new Request.Builder();
        request.url(url);
        appLogging.log(NetworkCommunicator.class, Level.INFO,"URL - " + url);
        /**
        * Proccess request headers if any.
        * */
        if(headers!=null && headers.size()>0)
        {

            // Only header names are logged, never their values.
            Headers.Builder headersBuilder = new Headers.Builder();

            for (String header: headers.keySet()) {
                String headerKey = headers.get(header);
                headersBuilder.add(header,headerKey);
                appLogging.log(NetworkCommunicator.class,Level.INFO,"Header - " + header);
            }
            request.headers(headersBuilder.build());
        }
        /**
        * Proccess parameters if any.
        * */
        if(requestParameters!=null && requestParameters.size()>0)
        {
            // HashMap iteration order is unspecified, so the order of form fields in the body is
            // too.
            FormBody.Builder parametersBuilder = new FormBody.Builder();

            for (String parameter: requestParameters.keySet()) {
                String parameterValue = requestParameters.get(parameter);
                parametersBuilder.add(parameter,requestParameters.get(parameter));
                appLogging.log(NetworkCommunicator.class,Level.INFO,"Form Body Parameters - " + parameter + ":" + parameterValue);
            }

            request.post(parametersBuilder.build());
        }
        /**
        * Proccess files and attach to request if any.
        * */
        if(files!=null && files.size()>0)
        {
            // Each file becomes one part whose field name and file name are both the file's own
            // name.
            MultipartBody.Builder fileBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            for (File file : files)
            {
                RequestBody requestBody = RequestBody.create(getMediaType(file),file);
                fileBuilder.addFormDataPart(file.getName(),file.getName(),requestBody);
            }

            request.post(fileBuilder.build());
        }
        /**
        * Proccess JSON String and attach to request if any.
        * */
        if(jsonData!=null && !jsonData.trim().isEmpty())
        {
            // The JSON text is sent as given, untrimmed; text of only whitespace was already
            // skipped by the check above.
            RequestBody body = RequestBody.create(MediaType.parse(JSON_DATA),jsonData);
            request.post(body);
        }
        /**
        * Construct OKHttpClient and set/add the timeouts.
        * */
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(WRITE_TIME_OUT, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
        clientBuilder.pingInterval(PING_INTERVAL, TimeUnit.MILLISECONDS);
        // Built before the client so that isHttps below can inspect the final URL's scheme.
        Request finalRequest = request.build();
        okHttpClient = clientBuilder.build();
        /**
        * Initialize the Trust Manager and SSL Socket Factory only if url is based on https.
        * */
        if(finalRequest.isHttps())
        {
            // Replaces the plain client; if the TLS factory cannot be created, the platform
            // default socket factory is used instead.
            okHttpClient = provideHttpClient(provideSSLSocketFactory(),provideX509TrustManager());
        }
        /**
         * Execute the call; send the body on success, otherwise report the error.
         * */
        Response response = okHttpClient.newCall(finalRequest).execute();
        appLogging.log(NetworkCommunicator.class,Level.INFO,"Response - " + response);
        // isSuccessful covers status codes 200 to 299; for any other code the response is closed
        // and its code and reason phrase, for example 500 and "Internal Server Error", go to the
        // listener.
        if (!response.isSuccessful()){
            response.close();
            sendError(response.code(),response.message());
        }else {
            String responseBody = null;
            if (response.body()!=null){
                // string() reads the whole body into memory and closes it; an IOException while
                // reading propagates to doInBackground.
                responseBody = response.body().string();
                appLogging.log(NetworkCommunicator.class,Level.INFO,"Response Body - " + responseBody);
            }
            // The listener receives null when the response has no body.
            sendSuccessResponse(responseBody);
        }
    }

    private OkHttpClient provideHttpClient(SSLSocketFactory sslSocketFactory,  X509TrustManager trustManager) {
        // Built from the client with the timeouts, so HTTPS keeps them.
        return okHttpClient.newBuilder()
                .sslSocketFactory(sslSocketFactory,trustManager)
                .build();
    }

    /**
     * Logs the cause and falls back to the platform's default SSLSocketFactory when the TLS
     * context cannot be created or initialised.
     */
    private SSLSocketFactory provideSSLSocketFactory() {
        SSLSocketFactory ssfFactory;
        try {
            ssfFactory = new MySSLSocketFactory();
        } catch (NoSuchAlgorithmException|KeyManagementException|KeyStoreException|UnrecoverableKeyException e) {
            appLogging.log(NetworkCommunicator.class,Level.ERROR,"not tls ssl socket factory available");
            appLogging.log(NetworkCommunicator.class,e);
            ssfFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        return ssfFactory;
    }

    /**
     * The layered createSocket(Socket, host, port, autoClose) and the no-argument createSocket
     * delegate to the TLS context's own socket factory.
     */
    private class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * The field initialiser runs before the constructor body, which is why the constructor
         * declares getInstance's NoSuchAlgorithmException.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super();
            // TLS context backed by the platform's default trust managers.
            sslContext.init(null, null, null);
        }

        /**
         * Wraps an already connected plain socket in TLS for the given host and port; autoClose
         * decides whether closing the TLS socket also closes the underlying one.
         */
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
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
    }

    /**
     * Returns the first trust manager from a factory of the default algorithm, initialised with a
     * null KeyStore so it uses the platform's default trusted certificates; on lookup failure it
     * logs and returns null.
     */
    private X509TrustManager provideX509TrustManager() {
        X509TrustManager x509TrustManager;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            x509TrustManager =  (X509TrustManager)trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            appLogging.log(NetworkCommunicator.class,Level.ERROR,"Trust manager not available");
            appLogging.log(NetworkCommunicator.class,e);
            x509TrustManager = null;
        }
        return x509TrustManager;
    }

    /**
     * Send {@link NetworkError} object to the listerner when the error occurs.
     * @param code : {@link Integer} network error code.
     * @param message : {@link String} network error message received from the response/request.
     */
    private void sendError(int code,String message){
        if (networkListener != null){
            NetworkError networkError = new NetworkError();
            networkError.setCode(code);
            networkError.setMessage(message);
            // Runs on whichever thread called sendError: the worker thread for HTTP and IO errors,
            // the thread that called execute for the no-connection case.
            networkListener.communicationError(networkError);
        }
    }

    /**
     * Send response/response body {@link String} to the listerner when the data/request has been sucessfully executed.
     * @param responseBody : {@link String} network response received after the request has been executed.
     */
    private void sendSuccessResponse(String responseBody){
        if (networkListener != null){
            // Called from postData on the AsyncTask worker thread, so a listener must hand UI work
            // to the main thread itself.
            networkListener.success(responseBody);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Only IOException is caught here; it becomes an IO_EXCEPTION error carrying the
        // exception's message.
        switch (methodType){
            case POST:
                try {
                    postData();
                } catch (IOException e) {
                    appLogging.log(NetworkCommunicator.class,e);
                    sendError(IO_EXCEPTION,e.getMessage());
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
        /**
        * Check if the Internet connection is available or not if not available then cancel this task.
        * */
        if (!ApplicationUtils.isInternetAvailable(context)) {
            // Cancelling before the background step starts keeps doInBackground from running, so
            // no request is sent; the listener learns of it through the error below, on the thread
            // that called execute.
            cancel(true);
            sendError(NO_INTERNET_CONNECTION, "No Internet Available");
        }
    }

    /**
     * The setters and getters hold the caller's own collections, so changing a map or list after
     * setting it changes what postData sends.
     */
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

}
