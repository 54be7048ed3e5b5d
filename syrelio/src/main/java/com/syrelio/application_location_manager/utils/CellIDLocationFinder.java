/*
 * Finds a position from the serving GSM cell by sending its MCC, MNC, cell ID and LAC to a lookup
 * URL and turning a "lat,lon,accuracy" reply into a Location. Each lookup goes through
 * performTelephonyActions, groupURLSent and GetOpenCellID on a worker thread, then spliteResult,
 * which hands the outcome to whichever listener activeLocationListener points at. For a single
 * request that is singleUpdateListener, racing a timeout that posts null; in service mode it is
 * locationForService, and performCellIDActions repeats the lookup every serviceDelay milliseconds.
 * Every lookup overwrites the shared fields, and every failure becomes the text "err" and a null
 * location.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.syrelio.application_location_manager.R;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CellIDLocationFinder extends LocationProviders {

    /**
     * Milliseconds before a single request gives up and reports null. It is read when
     * setLocationListener posts the timeout, so setLocationTimeOut must be called first, as
     * CentralLocationFinder.getLocation does.
     */
    private long TIME_OUT = 10000;

    public static final String TAG = "CellIDLocationFinder";

    public static final String CELL_ID = "cellid";

    protected Context context;

    protected LocationManager locationManager;

    protected Criteria criteria;

    protected LocationListener singleUpdateLocationListener;

    /**
     * Receives every lookup result. setLocationListener points it at singleUpdateListener and
     * setLocationServiceActions points it at locationForService, so whichever mode was chosen last
     * gets the results.
     */
    protected LocationListener activeLocationListener;

    protected LocationAsServiceListener locationAsServiceListener;

    private boolean isServiceActive = false;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this finder, and that thread must have one. The timeout, the repeating lookup and
     * all result delivery run there.
     */
    Handler schedulerHandler = new Handler() {
    };

    Runnable stopLocationUpdateProcess = new Runnable() {

        @Override
        public void run() {

            // Sends null down the same path as a failed lookup, so the caller sees a timeout as no
            // location and singleUpdateListener then tears the request down.
            if (activeLocationListener != null) {
                // cancel again
                activeLocationListener.onLocationChanged((Location) null);
            }
        }
    };

    LocationListener singleUpdateListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (singleUpdateLocationListener != null) {
                singleUpdateLocationListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (singleUpdateLocationListener != null) {
                singleUpdateLocationListener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (singleUpdateLocationListener != null) {
                singleUpdateLocationListener.onProviderDisabled(provider);
            }
        }

        @Override
        public void onLocationChanged(Location location) {

            if (singleUpdateLocationListener != null) {
                singleUpdateLocationListener.onLocationChanged(location);
            }
            // Removing after the first callback makes delivery one-shot. It aborts the HTTP
            // request, clears the caller's listener and cancels the timeout, so a later result or
            // timeout reaches nobody.
            removeLocationUpdateListener();
        }
    };


    Runnable performCellIDActions = new Runnable() {

        public void run() {
            performTelephonyActions();
            // Reposts itself, so lookups repeat every serviceDelay milliseconds until
            // performCellIDActions is removed from the handler.
            schedulerHandler.postDelayed(this, serviceDelay);
        }
    };

    LocationListener locationForService = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            // min accuracy is -1. Return only when location has
            // lower or equal accuracy
            if (accuracy != -1) {
                // When a threshold is set, null results are dropped here instead of forwarded.
                if (location != null) {
                    // accuracy is the field spliteResult last parsed from a reply (the third value
                    // divided by 100), compared with the accuracy carried by the incoming
                    // Location.
                    if (location.getAccuracy() <= accuracy) {
                        locationAsServiceListener
                                .serviceLocationUpdate(location, CELL_ID,
                                        ApplicationConstants.CELL_ID_PROVIDER);
                    }
                }
            } else {
                // With no threshold every result is forwarded, including the null produced by
                // failures and unusable replies.
                locationAsServiceListener.serviceLocationUpdate(location, CELL_ID,
                        ApplicationConstants.CELL_ID_PROVIDER);
            }
        }
    };
    private Runnable cellIDRequest;
    private String mnc;
    private String mcc;
    private String cellid;
    private String lac;
    /**
     * Raw reply text from the lookup, or "err" after any failure; it is written on the worker
     * thread and read when spliteResult's runnable runs.
     */
    private String GetOpenCellID_fullresult;

    private String strURLSent;
    private HttpClient client;
    private HttpGet request;
    private HttpResponse response;
    private Boolean error;
    private String latitude;
    private String longitude;
    /**
     * Written only by spliteResult, from the reply's third value divided by 100; it is 0 before
     * any reply.
     */
    private float accuracy;
    /**
     * Interval in milliseconds between repeated lookups in service mode.
     */
    private long serviceDelay;

    /**
     * Accepts a application context.
     *
     * @param context
     */
    public CellIDLocationFinder(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.criteria = new Criteria();
        this.criteria.setAccuracy(Criteria.ACCURACY_FINE);
    }

    /**
     * Helper method that collects all the Cell Information
     */
    private void performTelephonyActions() {
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The cast throws for a non-GSM cell location, and a null location throws at getCid;
            // both end in the catch below.
            GsmCellLocation myLocation = (GsmCellLocation) tel.getCellLocation();
            String networkOperator = tel.getNetworkOperator();
            // The operator string is the MCC followed by the MNC, so "310260" gives "310" and
            // "260"; a string shorter than three characters throws and lands in the catch.
            String strMCC = networkOperator.substring(0, 3);
            String strMNC = networkOperator.substring(3);
            int cellID = myLocation.getCid();
            int lac = myLocation.getLac();
            this.setMcc(strMCC);
            this.setMnc(strMNC);
            this.setCallID(cellID);
            this.setCallLac(lac);
            groupURLSent();
            // A fresh client and request are made for each lookup; the request is kept in a field
            // so removeLocationUpdateListener can abort it.
            client = new DefaultHttpClient();
            request = new HttpGet(strURLSent);
            GetOpenCellID();
        } catch (Exception e) {

            // Any failure while collecting cell data is reported like a failed HTTP lookup,
            // because spliteResult turns "err" into a null location.
            GetOpenCellID_fullresult = "err";
            spliteResult();
        }
    }

    /**
     * Parses the lookup result (latitude, longitude, accuracy) and notifies
     * the active listener on the handler thread.
     */
    private void spliteResult() {
        // Parsing runs in a runnable posted to schedulerHandler, so listeners are called on the
        // handler's thread even though the reply arrives on the worker thread.
        Runnable resultRunnable = new Runnable() {

            @Override
            public void run() {
                if (GetOpenCellID_fullresult.equalsIgnoreCase("err")) {
                    error = true;
                    if (activeLocationListener != null) {
                        activeLocationListener.onLocationChanged((Location) null);
                    }
                } else {
                    error = false;
                    // A reply that is not "lat,lon,accuracy" with numbers counts as no fix.
                    try {
                        String[] splite_result = GetOpenCellID_fullresult.split(",");

                        latitude = splite_result[0];
                        longitude = splite_result[1];
                        accuracy = Float.parseFloat(splite_result[2]);
                        // The third value is divided by 100, so the reply "12.97,77.59,5000" gives
                        // latitude "12.97", longitude "77.59" and accuracy 50.
                        accuracy = accuracy / 100;
                        // A latitude or longitude whose text starts with "0.0" counts as no fix
                        // and is reported as null.
                        if (!latitude.trim().startsWith("0.0") && !longitude.trim().startsWith("0.0")) {
                            // The Location carries only the coordinates and the provider name; the
                            // parsed accuracy stays in the field that locationForService compares
                            // against.
                            Location location = new Location(CELL_ID);
                            location.setLatitude(Double.parseDouble(latitude));
                            location.setLongitude(Double.parseDouble(longitude));
                            if (activeLocationListener != null) {
                                activeLocationListener.onLocationChanged(location);
                            }
                        } else {
                            if (activeLocationListener != null) {
                                activeLocationListener.onLocationChanged((Location) null);
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        if (activeLocationListener != null) {
                            activeLocationListener.onLocationChanged((Location) null);
                        }
                    }
                }

            }
        };
        schedulerHandler.post(resultRunnable);
    }

    public void GetOpenCellID() throws Exception {

        // The HTTP call runs on its own thread because Android does not allow network access on
        // the main thread. The finally block sends every outcome to spliteResult, including an
        // aborted request.
        cellIDRequest = new Runnable() {

            @Override
            public void run() {
                try {

                    response = client.execute(request);

                    GetOpenCellID_fullresult = EntityUtils.toString(response.getEntity());
                } catch (IOException exception) {
                    GetOpenCellID_fullresult = "err";
                } catch (Exception e) {
                    GetOpenCellID_fullresult = "err";
                } finally {

                    spliteResult();
                }

            }
        };

        Thread thread = new Thread(cellIDRequest);

        thread.start();
    }

    /**
     * To get the response of an openCellID request
     *
     * @return
     */
    public String getGetOpenCellID_fullresult() {
        // Null before any lookup; afterwards it is the latest raw reply or "err".
        return GetOpenCellID_fullresult;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setCallID(int cellID) {
        // Stored as decimal text for the query string.
        cellid = String.valueOf(cellID);
    }

    public void setCallLac(int callLac) {
        lac = String.valueOf(callLac);
    }

    /**
     * To get url for OpenCellReq
     */
    public void groupURLSent() {
        // The base address comes from a string resource and the cell values are added as query
        // parameters, so the four setters must run first, as performTelephonyActions does.
        strURLSent = context.getString(R.string.CELL_ID_URL) + "?mcc=" + mcc + "&mnc=" + mnc + "&cellid=" + cellid
                + "&lac=" + lac;
    }

    /**
     * Returns the URL used
     *
     * @return
     */
    public String getstrURLSent() {
        return strURLSent;
    }


    /**
     * Returns true if there is an error while getting location
     *
     * @return
     */
    public Boolean isError() {
        // Null until the first reply has been parsed on the handler thread. It is true only in the
        // "err" case, and false even for a reply that could not be used.
        return error;
    }


    @Override
    public Location getLastKnownLocation() {
        // Asks the system LocationManager for the provider named "cellid"; this class never stores
        // its own lookup results there.
        return locationManager.getLastKnownLocation(CELL_ID);
    }

    @Override
    public void removeLocationUpdateListener() {
        // Aborting makes the worker's execute call fail, so spliteResult still runs and posts a
        // null result. In single-request mode the caller's listener is cleared below, so it
        // receives nothing.
        if (request != null) {
            request.abort();
        }
        singleUpdateLocationListener = null;
        schedulerHandler.removeCallbacks(stopLocationUpdateProcess);
        // The repeating lookup is cancelled only if service mode was started.
        if (isServiceActive) {
            schedulerHandler.removeCallbacks(performCellIDActions);
        }

    }

    @Override
    public void setLocationListener(LocationListener locationListener) {
        this.singleUpdateLocationListener = locationListener;
        // Switches result delivery to single-request mode, replacing service mode's listener if
        // one was active.
        this.activeLocationListener = singleUpdateListener;
        if (CELL_ID != null) {
            // The lookup starts at once and the timeout is scheduled alongside it; whichever
            // reaches singleUpdateListener first is delivered.
            performTelephonyActions();
            schedulerHandler.postDelayed(stopLocationUpdateProcess, TIME_OUT);
        }
    }


    @Override
    public void setLocationTimeOut(long locationTimeOut) {
        this.TIME_OUT = locationTimeOut;

    }

    @Override
    public String getLocationProvider() {
        return CELL_ID;
    }

    @Override
    public void setLocationServiceActions(LocationAsServiceListener locationAsService, long delay) {
        this.locationAsServiceListener = locationAsService;
        // From here on every lookup result goes to locationForService, including one from a single
        // request already in flight.
        this.activeLocationListener = locationForService;
        this.serviceDelay = delay;
        this.isServiceActive = true;
        // The first lookup runs only after one full delay, not immediately.
        schedulerHandler.postDelayed(performCellIDActions, delay);
    }

    @Override
    public void removeLocationAsServiceListener() {
        // Stops future repeats only. activeLocationListener still points at locationForService, so
        // a lookup already in flight still reports to the service listener.
        schedulerHandler.removeCallbacks(performCellIDActions);
    }
}
