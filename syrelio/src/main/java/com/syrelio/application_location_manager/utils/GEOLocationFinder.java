/*
 * Asks a remote geolocation service for a position built from the radio surroundings, and reports
 * the answer through the LocationProviders listener contract. setLocationListener registers a
 * signal-strength listener. Its first callback gathers MCC and MNC, neighbouring and serving
 * towers, Wi-Fi scan results and the radio type into a GEOLocationRequest, starts a
 * GEOLocationStub with this object as its NetworkProcessListener, then unregisters itself. The
 * reply returns through onPostExecute or onCancelled, which turn it into a Location or a null. The
 * other LocationProviders methods do nothing here, so there is no timeout, last known location or
 * service mode.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.syrelio.application_location_manager.network.CommunicationResult;
import com.syrelio.application_location_manager.network.NetworkProcessListener;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;

public class GEOLocationFinder extends LocationProviders implements NetworkProcessListener {

    protected Context context;

    public static final String TAG = "GEOLocationFinder";

    /**
     * The id and key are passed unchanged to each GEOLocationStub.
     */
    private String geoAppId;

    private String geoAppKey;

    /**
     * This value, the subscriber identity and the type are copied unchanged into every
     * GEOLocationRequest.
     */
    private String errorMargin;

    private String destSubscriberIdentitiy;

    private String type;

    /**
     * Set in setLocationListener and read by the signal listener, so requests only work once
     * registered from there.
     */
    private TelephonyManager tm;

    public static final String GEOLocationProvider = "GEOLocationProvider";

    public AppLogging appLogging = AppLogging.getInstance();

    /**
     * Parameterized Constructor for context and the ID, KEY and type for geolocation
     * @param context
     * @param geoAppId - Id for the geolocation service
     * @param geoAppKey - Key for the geolocation service
     * @param errorMargin - error margin passed with the geolocation request
     * @param destSubscriberIdentitiy - subscriber identity passed with the geolocation request
     * @param type - type passed with the geolocation request
     */
    public GEOLocationFinder(Context context, String geoAppId, String geoAppKey, String errorMargin,
                             String destSubscriberIdentitiy, String type) {
        this.context = context;
        this.geoAppId = geoAppId;
        this.geoAppKey = geoAppKey;
        this.errorMargin = errorMargin;
        this.destSubscriberIdentitiy = destSubscriberIdentitiy;
        this.type = type;
    }
    /**
     * Gets a Location on success and null on failure or cancellation. It is always set before any
     * reply, because only setLocationListener starts a request.
     */
    protected LocationListener locationListener;

    @Override
    public Location getLastKnownLocation() {
        // Nothing is cached, so callers always get null here.
        return null;
    }

    /**
     * Nothing is stopped here: the signal listener and any stub already started keep running.
     */
    @Override
    public void removeLocationUpdateListener() {
    }

    @Override
    public void removeLocationAsServiceListener() {
    }

    @Override
    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
        tm=(TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The request is not sent here; it waits for the first signal-strength callback, which
        // supplies the serving cell's signal value.
        tm.listen(psl,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Listener used to capture signal strength change
     */
    PhoneStateListener psl = new PhoneStateListener(){

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // Collect serving and neighboring tower information
            String mnc=null;
            String mcc=null;
            String networkOperator=tm.getNetworkOperator();
            // For example, operator "310260" gives MCC "310" and MNC "260".
            // Without a network (no SIM, not registered) the operator is empty and both stay null.
            if(networkOperator!=null && networkOperator.length()>=3) {
                mcc=networkOperator.substring(0, 3);
                mnc=networkOperator.substring(3);
            }
            List<NeighboringCellInfo>list=tm.getNeighboringCellInfo();
            // Many devices report no neighbours as null.
            if(list==null) list=new ArrayList<NeighboringCellInfo>();
            // One slot per neighbour plus a last slot for the serving cell. With 2 neighbours the
            // length is 3: the neighbours fill slots 0 and 1 and the serving cell fills slot 2.
            GEOLocationRequest.CellTower towers[] = new GEOLocationRequest.CellTower[list.size()+1];
            appLogging.log(GEOLocationFinder.class, Level.INFO, "towers array"+towers.length);
            for(int i=0;i<towers.length-1;i++){
                NeighboringCellInfo cellInfo = list.get(i);
                // Numbers become text by concatenation with ""; mcc and mnc may be null here.
                towers[i]=new GEOLocationRequest.CellTower(cellInfo.getCid()+"", cellInfo.getLac()+"", mcc, mnc, cellInfo.getRssi()+"");
                appLogging.log(GEOLocationFinder.class, Level.INFO,i+" tower "+cellInfo.getCid()+","+cellInfo.getLac()+","+mcc+","+mnc+","+cellInfo.getRssi()+towers.length);
            }
            // A CDMA phone, or one with no cell location, sends the serving cell as unknown (-1).
            CellLocation cellLocation = tm.getCellLocation();
            GsmCellLocation loc = cellLocation instanceof GsmCellLocation ? (GsmCellLocation) cellLocation : new GsmCellLocation();
            // The serving cell's strength is the GSM value from the callback, while neighbours use
            // their own RSSI.
            towers[list.size()]=new GEOLocationRequest.CellTower(loc.getCid()+"", loc.getLac()+"", mcc, mnc, signalStrength.getGsmSignalStrength()+"");
            appLogging.log(GEOLocationFinder.class, Level.INFO,"CellId- "+loc.getCid()+" LAC "+loc.getLac()+"signal strength ");
            WifiManager wifi =(WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> networks = wifi.getScanResults();
            // Stays null when the scan returns no networks, so the request then carries no
            // access-point array rather than an empty one.
            GEOLocationRequest.WifiAccessPoint[] accessPoints = null;
            if(networks!=null && networks.size()>0){
                accessPoints = new GEOLocationRequest.WifiAccessPoint[networks.size()];
                appLogging.log(GEOLocationFinder.class, Level.INFO,"wifi array "+accessPoints.length);
                for(int j=0;j<accessPoints.length;j++){
                    ScanResult result = networks.get(j);
                    accessPoints[j] = new GEOLocationRequest.WifiAccessPoint(result.BSSID+"", result.level+"");
                    appLogging.log(GEOLocationFinder.class, Level.INFO,j+" wifi "+result.BSSID+","+result.level);
                }
            }
            String radioType="";
            // Phone types other than CDMA and GSM leave radioType empty.
            switch ( tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_CDMA:
                    radioType = "CDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    radioType = "GSM";
                    break;
                default:
            }
            appLogging.log(GEOLocationFinder.class, Level.INFO,"radio type "+radioType);
            // The operator name is sent alongside the numeric MCC and MNC.
            GEOLocationRequest request = new GEOLocationRequest(mcc, mnc, radioType,
                    tm.getNetworkOperatorName(),
                    errorMargin, destSubscriberIdentitiy, type,towers,accessPoints);
            // A new stub is made for each request, and its outcome arrives through onPostExecute
            // or onCancelled on this object.
            new GEOLocationStub(GEOLocationFinder.this.context, geoAppId, geoAppKey, request, TAG, GEOLocationFinder.this).initialize();
            // Unregistering after the first callback limits each setLocationListener call to one
            // request; another position needs another setLocationListener call.
            tm.listen(psl,PhoneStateListener.LISTEN_NONE);
        }
    };

    @Override
    public void onCancelled(Object result) {
        appLogging.log(GEOLocationFinder.class, Level.INFO,"Unable to get geolocation. Request was cancelled");
        // A cancelled request is reported as no location.
        locationListener.onLocationChanged((Location) null);
    }

    @Override
    public void onPostExecute(CommunicationResult result, Object response) {
        if (result != null) {
            // Only the status text "SUCCESS" is treated as a position; any other status gives
            // null.
            if (result.isSuccessOrError().equals("SUCCESS")) {
                Location location = new Location(GEOLocationProvider);
                String successResponse = result.getSuccessMsg().toString();
                // The success message is split on commas, so "51.5,-0.12,30" gives latitude 51.5,
                // longitude -0.12 and accuracy 30.
                String[] splitResult = successResponse.split(",");
                location.setLatitude(Double.parseDouble(splitResult[0]));
                location.setLongitude(Double.parseDouble(splitResult[1]));
                location.setAccuracy(Float.parseFloat(splitResult[2]));
                // The timestamp is the device clock when the reply is handled.
                location.setTime(new Date().getTime());
                locationListener.onLocationChanged(location);
            } else {
                appLogging.log(GEOLocationFinder.class, Level.INFO,"Unable to get geolocation found to be NULL");
                locationListener.onLocationChanged((Location) null);
            }
        } else {
            appLogging.log(GEOLocationFinder.class, Level.INFO,"Unable to get geolocation found to be NULL");
            locationListener.onLocationChanged((Location) null);
        }
    }

    @Override
    public void onPreExecute(Object result) {
    }

    /**
     * Ignored because no timer exists here; a request only reports through onPostExecute or
     * onCancelled.
     */
    @Override
    public void setLocationTimeOut(long timeOut) {
    }

    @Override
    public String getLocationProvider() {
        // Returns null rather than GEOLocationProvider, the name stamped on the Locations this
        // class creates.
        return null;
    }

    /**
     * Service mode is not supported, so the listener and delay are dropped.
     */
    @Override
    public void setLocationServiceActions(LocationAsServiceListener listener, long delay) {
    }
}
