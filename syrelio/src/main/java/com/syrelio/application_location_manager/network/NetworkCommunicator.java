/*
 * Runs HTTP requests off the main thread as an AsyncTask and reports the outcome to the listener
 * held by a BaseCommunicationModel. onPreExecute tells the listener a request is starting and
 * cancels the task when no active network is found. doInBackground then builds a GET, form POST or
 * JSON POST for each URL passed to execute, retries after thrown exceptions when retry is enabled,
 * and concatenates the bodies of 200 responses. On failure it stores an error code and message in
 * fields and cancels itself, so onCancelled hands them to the listener with the metadata and last
 * URL; on success onPostExecute passes the body and metadata.
 */
package com.syrelio.application_location_manager.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.syrelio.application_location_manager.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.logging.AppLogging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.log4j.Level;

/**
 * NetworkCommunicator implements the generic functionality of Network Communication.
 *
 */
public class NetworkCommunicator extends AsyncTask<String, Void, String> {

    /**
     * Chooses how doInBackground builds each request: GET puts the parameters in the query string,
     * POST sends them as a UTF-8 form body, and JSON POST sends only the value stored under the
     * "json" key as the body.
     */
    public enum connection_types {
        HTTP_GET_CONNECTION,
        HTTP_POST_CONNECTION,
        HTTP_JSON_POST_CONNECTION
    }


    /**
     * Codes 1001 to 1006 are placed in errorType and reach the listener under ERROR_TYPE; each
     * pairs with one of the user-facing messages below, for example 1004 with
     * NO_INTERNET_CONNECTION_MSG.
     */
    public static final int CONNECTION_TIMEOUT_ERROR_CODE = 1001;
    public static final String TAG = "NetworkCommunicator";
    public static final int UNKNOWN_HOST_ERROR_CODE = 1002;
    public static final int IO_EXCEPTION_ERROR_CODE = 1003;
    public static final int NO_NETWORK_ERROR_CODE = 1004;
    /**
     * Keys of the map given to the listener's onCancelled; the values are metaData, requestUrl,
     * cancelledMessage and errorType.
     */
    public static final String CANCELLED_MESSAGE = "CANCELLED_MESSAGE";
    public static final String CANCELLED_METADATA = "CANCELLED_METADATA";
    public static final String CANCELLED_URL = "CANCELLED_URL";
    public static final String ERROR_TYPE = "ERROR_TYPE";
    public static final int UNHANDLED_EXCEPTION_ERROR_CODE = 1005;

    public static final String CONNECTION_TIMEOUT_MSG = "Unable to connect. Please check your settings and try again!";
    public static final String IO_EXCEPTION_MSG = "Unable to connect to server. Please try again!";
    public static final String UNKNOWN_HOST_MSG = "Connection error occurred. Please try again!";
    public static final String NO_INTERNET_CONNECTION_MSG = "Internet connection is not available. Please check your Packet Data settings!";
    public static final String UNHANDLED_EXCEPTION_MESSAGE = "Unknown error occurred. Please try again!";
    public static final String HTTP_STATUS_LINE_ERROR_MESSAGE = "Server not available. Please try later!";

    public static final int HTTP_STATUS_LINE_ERROR_CODE = 1006;

    /**
     * Request parameters; for JSON POST only the "json" entry is read. For GET a null map leaves
     * the URL unchanged.
     */
    HashMap<String, String> requestParameters;
    connection_types connectionTypes;
    /**
     * Opaque value handed back to the listener in onPreExecute, onPostExecute and onCancelled so
     * it can tell which request the callback belongs to.
     */
    Object metaData;
    /**
     * When true doInBackground makes up to four attempts instead of one; only the five-argument
     * constructor sets it.
     */
    boolean retry_required = false;
    /**
     * Milliseconds (60 seconds) used for the connect timeout, the socket read timeout and the wait
     * for a connection from the manager.
     */
    private int TIME_OUT = 60000;
    BaseCommunicationModel baseCommunicationModel;
    /**
     * Extra headers copied onto every request; null until setHeaders is called.
     */
    HashMap<String, String> headers;
    private final AppLogging appLogging = AppLogging.getInstance();

    /**
     * Updated as each URL is built, so after a multi-URL run it holds the last one attempted.
     * cancelledMessage and errorType keep their empty and -1 starting values unless a failure or a
     * missing network fills them in.
     */
    String requestUrl = "";
    String cancelledMessage = "";
    int errorType = -1;

    /**
     * Builds a task that makes a single attempt; retry_required keeps its default of false.
     */
    public NetworkCommunicator(BaseCommunicationModel baseCommunicationModel, HashMap<String, String> requestParameters, Object metaData, connection_types connectionTypes) {

        this.baseCommunicationModel = baseCommunicationModel;
        this.requestParameters = requestParameters;
        this.connectionTypes = connectionTypes;
        this.metaData = metaData;
    }


    /**
     * Same as the four-argument form, but lets the caller ask for up to four attempts when
     * exceptions are thrown.
     */
    public NetworkCommunicator(BaseCommunicationModel baseCommunicationModel, HashMap<String, String> requestParameters, Object metaData, connection_types connectionTypes, boolean retry_required) {

        this.baseCommunicationModel = baseCommunicationModel;
        this.requestParameters = requestParameters;
        this.connectionTypes = connectionTypes;
        this.metaData = metaData;
        this.retry_required = retry_required;
    }


    /**
     * Reports true whenever the system returns any active network info, based only on that value
     * being non-null.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }


    /**
     * Sets the connection timeout parameters.
     *
     * @return HttpParams instance
     */
    private HttpParams setConnectionTimeoutParameters() {
        // Used for plain http URLs; https URLs get the same three timeouts inside
        // getNewHttpClient.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
        ConnManagerParams.setTimeout(httpParameters, TIME_OUT);
        return httpParameters;
    }

    /**
     * Only queries the listener; the task itself is not cancelled here.
     */
    public void cancel() {
        baseCommunicationModel.getBaseNetworkProcessListener();
    }


    /**
     * Category of the latest failure, kept so the final switch in doInBackground can pick the
     * error code and message; NO_EXCEPTION means nothing has failed yet.
     */
    public enum exception_types {
        NO_EXCEPTION,
        CONNECTION_TIMEOUT,
        UNKNOWN_HOST,
        IO_EXCEPTION,
        UNHANDLED_EXCEPTION,HTTP_STATUS_LINE_ERROR
    }

    @Override
    protected String doInBackground(String... params) {
        // One attempt by default, four with retry_required. An attempt walks all URLs and ends the
        // loop when every URL returns 200 or one returns another status; only a thrown exception
        // leads to a further attempt. Example: with retry on, attempts 0 and 1 time out and
        // attempt 2 succeeds, so the loop exits with the body from attempt 2.
        int max_retry = 1;
        String response = "";
        Exception exception = null;
        exception_types type = exception_types.NO_EXCEPTION;
        boolean succeeded = true;
        if (retry_required) {
            max_retry = 4;
        }

        for (int i = 0; i < max_retry; i++) {
            Log.v(TAG, " NO. OF RETRIES :: " + i);
            try {
                succeeded = true;
                // Each attempt starts with an empty body, so a retry does not repeat earlier URLs'.
                response = "";
                // Every URL gets its own client, and the bodies of successful responses are
                // appended to one string in the order the URLs were passed.
                for (String url : params) {
                    DefaultHttpClient httpClient;
                    // The client is chosen by scheme prefix, so https URLs go through
                    // MySSLSocketFactory and everything else through a plain client.
                    if (url.trim().startsWith("https"))
                        httpClient = getNewHttpClient();
                    else {
                        HttpParams httpParameters = setConnectionTimeoutParameters();
                        httpClient = new DefaultHttpClient(httpParameters);
                    }

                    HttpUriRequest method = null;
                    switch (connectionTypes) {
                        case HTTP_GET_CONNECTION: {

                            // With a null map the URL is sent unchanged and no time zone is added.
                            if (requestParameters != null) {
                                StringBuffer encodedParams = new StringBuffer("");
                                encodedParams.append(url);
                                String keys[] = new String[requestParameters.size()];
                                requestParameters.keySet().toArray(keys);
                                // Keys are appended in reverse of the map's key order, so the last
                                // key gets the "?" and every other key gets "&". For example, keys
                                // [a, b] with values 1 and 2 give url?b=2&a=1. Values are
                                // URL-encoded as UTF-8.
                                for (int j = keys.length - 1; j >= 0; j--) {
                                    if (j == keys.length - 1)
                                        encodedParams.append("?" + keys[j] + "=" + URLEncoder.encode(requestParameters.get(keys[j]), "UTF-8"));
                                    else
                                        encodedParams.append("&" + keys[j] + "=" + URLEncoder.encode(requestParameters.get(keys[j]), "UTF-8"));
                                }

                                // Adds the device's default time zone ID; if reading it throws,
                                // the error is logged and the request still goes out without it.
                                TimeZone cal = Calendar.getInstance().getTimeZone();
                                String tz = null;
                                try {
                                    tz = cal.getID();
                                    if (tz != null) {
                                        // The zone comes after the parameters, as in
                                        // url?b=2&a=1&tz=UTC, or url?tz=UTC with none.
                                        encodedParams.append((keys.length == 0 ? "?" : "&") + "tz=" + tz);
                                        appLogging.log(NetworkCommunicator.class, Level.INFO, "timezone found - " + tz);
                                    }
                                } catch (Exception e) {
                                    appLogging.log(NetworkCommunicator.class, e);
                                    appLogging.log(NetworkCommunicator.class, Level.ERROR, e.getMessage());
                                }
                                url = encodedParams.toString();

                            }
                            requestUrl = url;
                            Log.v(TAG, requestUrl);
                            AppLogging.getInstance().log(NetworkCommunicator.class, Level.DEBUG, requestUrl);
                            HttpGet get = new HttpGet(url);
                            // Copies every caller header onto the request; a null or empty map
                            // adds nothing.
                            if (headers != null) {
                                if (headers.size() > 0) {
                                    Set<String> keySet = headers.keySet();
                                    if (keySet != null) {
                                        if (keySet.size() > 0) {
                                            Iterator<String> iterator = keySet.iterator();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                get.addHeader(key, headers.get(key));
                                            }
                                        }
                                    }
                                }
                            }
                            // GET and form POST requests add this fixed header after the caller's
                            // headers; the JSON POST branch does not add it.
                            get.addHeader("X-API-Key", "YOUR_API_KEY");
                            method = get;
                        }
                        break;
                        case HTTP_POST_CONNECTION: {
                            // When the parameter map is null no request is built in this branch
                            // and method stays null.
                            if (requestParameters != null) {
                                requestUrl = url;
                                Log.v(TAG, requestUrl);
                                AppLogging.getInstance().log(NetworkCommunicator.class, Level.DEBUG, requestUrl);
                                HttpPost post = new HttpPost(requestUrl);

                                if (headers != null) {
                                    if (headers.size() > 0) {
                                        Set<String> keySet = headers.keySet();
                                        if (keySet != null) {
                                            if (keySet.size() > 0) {
                                                Iterator<String> iterator = keySet.iterator();
                                                while (iterator.hasNext()) {
                                                    String key = iterator.next();
                                                    post.addHeader(key, headers.get(key));
                                                }
                                            }
                                        }
                                    }
                                }
                                post.addHeader("X-API-Key", "YOUR_API_KEY");
                                // Each map entry becomes a form field in the map's iteration
                                // order, encoded as UTF-8; if the entity cannot be built the error
                                // is logged and the POST is sent without a body.
                                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                                for (Map.Entry<String, String> entry : requestParameters.entrySet()) {
                                    nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                                }
                                try {
                                    post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
                                } catch (Exception e) {
                                    appLogging.log(NetworkCommunicator.class, e);
                                }

                                method = post;
                            }
                        }
                        break;
                        // Sends the "json" parameter as the raw body with an application/json
                        // content type; no query parameters or time zone are added.
                        case HTTP_JSON_POST_CONNECTION: {
                            requestUrl = url;
                            AppLogging.getInstance().log(NetworkCommunicator.class, Level.DEBUG, requestUrl);
                            HttpPost post = new HttpPost(requestUrl);
                            if (headers != null) {
                                if (headers.size() > 0) {
                                    Set<String> keySet = headers.keySet();
                                    AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, keySet.toString());
                                    if (keySet != null) {
                                        if (keySet.size() > 0) {
                                            Iterator<String> iterator = keySet.iterator();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                post.addHeader(key, headers.get(key));
                                            }
                                        }
                                    }
                                }
                            }

                            // If the entity cannot be made, for example when the map or its "json"
                            // entry is null, the error is logged and the POST goes out with no
                            // body.
                            try {
                                StringEntity se = new StringEntity(requestParameters.get("json"), HTTP.UTF_8);
                                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                                post.setEntity(se);
                                appLogging.log(NetworkCommunicator.class, Level.DEBUG, "Entry added");
                            } catch (Exception sae) {
                                appLogging.log(NetworkCommunicator.class, sae);
                            }

                            method = post;
                        }
                        break;
                    }

                    // Only status 200 counts as success; any other code ends this attempt and,
                    // through the check after the URL loop, the whole retry loop, so status errors
                    // are not retried.
                    HttpResponse response1 = httpClient.execute(method);
                    int responseCode = response1.getStatusLine().getStatusCode();
                    AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "Status line Code - " + responseCode);
                    if (responseCode == HttpStatus.SC_OK) {
                        InputStream is = response1.getEntity().getContent();
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // line; the reader decodes with the platform default charset.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            response += line;
                        }
                        AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "Responce - " + response);
                    } else {

                        type = exception_types.HTTP_STATUS_LINE_ERROR;
                        succeeded = false;
                        AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "Status line Code - " + responseCode);
                        break;
                    }

                }
                // Reached only when no exception was thrown: a status error leaves succeeded false
                // and stops retrying, otherwise every URL returned 200 and the loop ends in
                // success.
                if (!succeeded)
                    break;
                succeeded = true;
                break;
            } catch (final ConnectException | ConnectTimeoutException | SocketTimeoutException e) {
                exception = e;
                succeeded = false;
                type = exception_types.CONNECTION_TIMEOUT;
            } catch (final UnknownHostException e) {
                exception = e;
                succeeded = false;
                type = exception_types.UNKNOWN_HOST;
            } catch (final IOException e) {
                exception = e;
                succeeded = false;
                type = exception_types.IO_EXCEPTION;
            } catch (IllegalArgumentException e) {
                exception = e;
                succeeded = false;
                type = exception_types.UNHANDLED_EXCEPTION;
            } catch (Exception e) {
                exception = e;
                succeeded = false;
                type = exception_types.UNHANDLED_EXCEPTION;
            }
            // A task cancelled from outside stops between attempts and returns an empty string.
            if (isCancelled())
                return "";

            if (i == max_retry - 1)
                succeeded = false;
        }

        // On failure the recorded type becomes errorType and cancelledMessage, then cancel(false)
        // makes AsyncTask call onCancelled instead of onPostExecute, which is how the listener
        // learns of the error. For a status error exception is still null, so nothing is logged
        // here.
        if (!succeeded) {

            if (exception != null) {
                appLogging.log(NetworkCommunicator.class, Level.ERROR, exception.getMessage());
                appLogging.log(NetworkCommunicator.class, exception);
            }


            switch (type) {
                case CONNECTION_TIMEOUT:


                    errorType = CONNECTION_TIMEOUT_ERROR_CODE;
                    cancelledMessage = CONNECTION_TIMEOUT_MSG;
                    break;
                case UNKNOWN_HOST:


                    errorType = UNKNOWN_HOST_ERROR_CODE;
                    cancelledMessage = UNKNOWN_HOST_MSG;
                    break;
                case IO_EXCEPTION:

                    errorType = IO_EXCEPTION_ERROR_CODE;
                    cancelledMessage = IO_EXCEPTION_MSG;
                    break;

                case UNHANDLED_EXCEPTION:

                    errorType = UNHANDLED_EXCEPTION_ERROR_CODE;
                    cancelledMessage = UNHANDLED_EXCEPTION_MESSAGE;
                    break;

                case HTTP_STATUS_LINE_ERROR:

                    errorType = HTTP_STATUS_LINE_ERROR_CODE;
                    cancelledMessage = HTTP_STATUS_LINE_ERROR_MESSAGE;

            }

            cancel(false);
        } else {
            Log.v(TAG, " HIT SUCCESSFULLY EXECUTED");
        }
        AppLogging.getInstance().log(NetworkCommunicator.class, Level.DEBUG, "responce " + response);
        return response;

    }

    /**
     * Builds a client for https URLs with HTTP/1.1, UTF-8 content charset, the same timeouts and a
     * thread-safe connection manager that maps http to port 80 and https to 443 through
     * MySSLSocketFactory; the key store passed to the factory is loaded empty. If any step throws,
     * a DefaultHttpClient with library defaults is returned, which does not carry the 60-second
     * timeouts.
     */
    public DefaultHttpClient getNewHttpClient() {

        DefaultHttpClient httpClient = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            //set time out //
            HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
            HttpConnectionParams.setSoTimeout(params, TIME_OUT);
            ConnManagerParams.setTimeout(params, TIME_OUT);
            //end of set time out//
            // Register the HTTP and HTTPS Protocols. For HTTPS, register our custom SSL Factory object.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // Create a new connection manager using the newly created registry and then create a new HTTP client using this connection manager
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            httpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }

    /**
     * Its sockets come from its own TLS context rather than from the key store given to the
     * superclass; a layered socket is checked with the factory's hostname verifier before being
     * returned.
     */
    public class MySSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Uses the platform's default trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // verify throws when the host name does not match the certificate, so a mismatched
            // socket is not returned to the caller.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same TLS context; the connection manager
            // connects it afterwards.
            return sslContext.getSocketFactory().createSocket();
        }
    }


    /**
     * Runs on the main thread after a cancel from onPreExecute or doInBackground and passes the
     * error details in a map keyed by the CANCELLED_ and ERROR_TYPE constants. When cancelled from
     * elsewhere errorType can still be -1 with an empty message. Without a listener the details
     * are dropped.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put(CANCELLED_METADATA, metaData);
        props.put(CANCELLED_URL, requestUrl);
        props.put(CANCELLED_MESSAGE, cancelledMessage);
        props.put(ERROR_TYPE, errorType);
        if (baseCommunicationModel.getBaseNetworkProcessListener() != null)
            baseCommunicationModel.getBaseNetworkProcessListener().onCancelled(props);

    }

    /**
     * Called only when doInBackground did not cancel the task; s holds the concatenated bodies of
     * all URLs.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (baseCommunicationModel.getBaseNetworkProcessListener() != null)
            baseCommunicationModel.getBaseNetworkProcessListener().onPostExecute(s, metaData);
    }


    /**
     * The listener hears of the start before the network check, so it gets onPreExecute even when
     * the task is then cancelled for lack of network. Cancelling here keeps doInBackground from
     * running, and onCancelled reports NO_NETWORK_ERROR_CODE. Without a context the check is
     * skipped.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (baseCommunicationModel.getBaseNetworkProcessListener() != null)
            baseCommunicationModel.getBaseNetworkProcessListener().onPreExecute(metaData);

        if (baseCommunicationModel.getContext() != null) {
            if (!isNetworkAvailable(baseCommunicationModel.getContext())) {
                errorType = NO_NETWORK_ERROR_CODE;
                cancelledMessage = NO_INTERNET_CONNECTION_MSG;
                cancel(true);
            }
        }
    }

    /**
     * Keeps the caller's map, which is read while doInBackground builds each request, so it has to
     * be set before execute.
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }


}
