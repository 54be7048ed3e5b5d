/*
 * Gets one location for a request by asking two sources at once, a device location component and a
 * location finder that reports through its own listener, and merging their answers. getLocation
 * stores the request settings, starts a fresh result map and then starts both sources. Each source
 * reports into locationReceived under its own key. Once both keys hold a result, one location, or
 * null, goes to the caller's listener. A device-only result is also submitted to the server.
 */
package com.syrelio.application_location_manager.fused_location_components.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.application_location_manager.network.CommunicationResult;
import com.syrelio.application_location_manager.network.NetworkProcessListener;
import com.syrelio.application_location_manager.utils.GEOLocationFinder;
import com.syrelio.application_location_manager.utils.SetLocationToMiddleWareStub;
import com.syrelio.application_location_manager.utils.SubmitLocationRequest;
import com.syrelio.logging.AppLogging;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.log4j.Level;

public class LocationComponentNew {

   private LocationListener locationListener;

   /**
    * Map keys for the two sources; the device key is also used for the device-only server
    * submission.
    */
   private static final String LOCATION_SOURCE_DEVICE = "LOCATION_SOURCE_DEVICE";
       private static final String LOCATION_SOURCE_MIDDLE_WARE = "LOCATION_SOURCE_MIDDLE_WARE";


   private Context context;

   private float desiredAccuracy;
   private long locationTimeOut;
   private String destSubscriberIdentitiy;
   private String type;
   /**
    * One entry per source; null values are stored too, so a source that times out still counts as
    * having answered.
    */
   private HashMap<String, Location> locations;

   private String geoAppId;

   private String geoAppKey;

   /**
    * Connection events from the device component are accepted and ignored.
    */
   private PlayServiceConnectionListener playServiceConnectionListener =
      new PlayServiceConnectionListener() {

      @Override
      public void onConnectionSuspended(int cause) {
      }

      @Override
      public void onConnected(Bundle bundle) {

      }

      @Override
      public void onConnectionFailed(ConnectionResult result) {

      }
      };

   private LocationComponentListener inDeviceLocationListener =
      new LocationComponentListener() {

      @Override
      public void lastLocation(Location location) {
         locationReceived(location, LOCATION_SOURCE_DEVICE);
      }

      @Override
      public void onLocationChanged(Location location) {
         locationReceived(location, LOCATION_SOURCE_DEVICE);
      }

      // A device timeout is recorded as a null device result, so the merge can still run once the
      // other source answers.
      @Override
      public void onTimeOut() {
         locationReceived(null, LOCATION_SOURCE_DEVICE);
      }
      };

   private LocationListener unifiedLocationApiListener = new LocationListener() {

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
           locationReceived(location, LOCATION_SOURCE_MIDDLE_WARE);
       }
   };

   /**
    * Results of the server submission are ignored.
    */
   private NetworkProcessListener setLocationToMiddleWareListener =
      new NetworkProcessListener() {

      @Override
      public void onPreExecute(Object argument) {


      }

      @Override
      public void onPostExecute(CommunicationResult result, Object argument) {
      }

      @Override
      public void onCancelled(Object argument) {
      }

      };

   public LocationComponentNew(Context context, String geoAppId, String geoAppKey) {
      this.context = context;
      this.geoAppId = geoAppId;
      this.geoAppKey = geoAppKey;
   }

   /**
    * The result is sent only once the map holds two keys, i.e. both sources have reported; a
    * repeat report from the same source overwrites its entry and, after both have answered, sends
    * a new merged result.
    */
   private void locationReceived(Location location, String type) {
      locations.put(type, location);
      if (locations.size() == 2) {
         Location finalLocation = null;
         Location deviceLocation = locations.get(LOCATION_SOURCE_DEVICE);
         Location middleWareLocation = locations.get(LOCATION_SOURCE_MIDDLE_WARE);
         if (deviceLocation != null && middleWareLocation != null) {
            // The lower accuracy value wins, and a tie keeps the device fix: device 20 and
            // middleware 35 gives the device fix.
            finalLocation =
               (deviceLocation.getAccuracy() > middleWareLocation.getAccuracy()) ? middleWareLocation
                  : deviceLocation;
         } else if (deviceLocation != null) {
            finalLocation = deviceLocation;
            // Only a fix the middleware source did not supply is sent to the server.
            setLocationOnServer(deviceLocation);
         } else if (middleWareLocation != null) {
            finalLocation = middleWareLocation;
         }

         if (locationListener != null) {
            // When both sources reported null, the listener receives null.
            locationListener.onLocationChanged(finalLocation);
         }
      }
   }

   /**
    * Kept between calls so that a later request, or removeCallbacks, can stop the component
    * started last; it is null before the first request.
    */
   LocationComponent locationComponent = null;

   private void requestFromDeviceSources() {
      // A request still running from an earlier call stops first.
      removeTimeOutCallback();
      removeCallbacks();
      locationComponent = new LocationComponent(context);
      locationComponent.setPlayServiceConnectionListener(playServiceConnectionListener);
      locationComponent.setLocationComponentListener(inDeviceLocationListener);
      locationComponent.setTimeOut(locationTimeOut);
      locationComponent.setLocationAccuracy(desiredAccuracy);
      // A single fix makes the component deliver one result, a timeout, or the best kept fix
      // within desiredAccuracy, and then stop.
      locationComponent.setSingleLocationFix(true);
      locationComponent.getLocation();
   }

   private void requestFromUnifiedLocationApi() {
      GEOLocationFinder locationFinder =
         new GEOLocationFinder(context, geoAppId, geoAppKey, String.valueOf(
            desiredAccuracy), destSubscriberIdentitiy, type);
      locationFinder.setLocationTimeOut(locationTimeOut);
      locationFinder.setLocationListener(unifiedLocationApiListener);
   }

   private void setLocationOnServer(Location location) {

      // The zone offset ends the string with a numeric offset such as +0530.
      String locationTimeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Timestamp(location.getTime()));

       AppLogging.getInstance().log(LocationComponentNew.class, Level.INFO, locationTimeStamp);

      // The accuracy is cut to whole units, so 12.7 is sent as "12".
      SubmitLocationRequest request =
         new SubmitLocationRequest(String.valueOf(location.getLatitude()),
            String.valueOf(location.getLongitude()), "", String.valueOf((int) location.getAccuracy()),
            locationTimeStamp, null, destSubscriberIdentitiy, type);

      SetLocationToMiddleWareStub setLocationToMiddleWareStub =
         new SetLocationToMiddleWareStub(context, geoAppId, geoAppKey, request,
            setLocationToMiddleWareListener, "submit_location_metadata");

      setLocationToMiddleWareStub.initialize();
   }

   /**
    * Each call replaces the previous settings and result map, so results from an earlier request
    * are not merged with this one.
    */
   public void getLocation(float desiredAccuracy, long locationTimeOut,
      String destSubscriberIdentitiy, String locationType,
      LocationListener locationListener) {
      this.desiredAccuracy = desiredAccuracy;
      this.locationTimeOut = locationTimeOut;
      this.locationListener = locationListener;
      this.destSubscriberIdentitiy = destSubscriberIdentitiy;
      this.type = locationType;
      // The map has to exist before either source can report, since locationReceived writes into
      // it.
      locations = new HashMap<String, Location>();

      requestFromUnifiedLocationApi();
      requestFromDeviceSources();
   }

   /**
    * Does nothing before the first request, because no device component exists yet.
    */
   public void removeCallbacks() {
      if (locationComponent != null) {
         locationComponent.removeCallbacks();
      }
   }

   public void removeTimeOutCallback() {
      if (locationComponent != null) {
         locationComponent.removeTimeOutCallback();
      }
   }

}
