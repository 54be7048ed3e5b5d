package com.syrelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.NeighboringCellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** The device's inputs, through Robolectric's shadows: location fixes, the cell, Wi-Fi, the number. */
public class Device {

    private static final List<ScanResult> scanResults = new ArrayList<>();
    private static final List<NeighboringCellInfo> neighbors = new ArrayList<>();

    /** The telephony shadow, with the neighbouring cells the radio reports (robolectric.properties). */
    @Implements(TelephonyManager.class)
    public static class Telephony extends ShadowTelephonyManager {

        @Implementation
        protected List<NeighboringCellInfo> getNeighboringCellInfo() {
            return new ArrayList<>(neighbors);
        }

        @Resetter
        public static void reset() {
            ShadowTelephonyManager.reset();
            neighbors.clear();
            scanResults.clear();
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * A fix from a provider (gps, network or passive), delivered to its listeners now; a negative
     * accuracy gives a fix without one.
     */
    public static Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        if (accuracy >= 0) {
            location.setAccuracy(accuracy);
        }
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(provider, true);
        shadowOf(manager).simulateLocation(location);
        return location;
    }

    /** The serving cell and its operator. */
    public static void cell(String mcc, String mnc, int cellId, int lac) {
        telephony().setNetworkOperator(mcc + mnc);
        telephony().setNetworkOperatorName("Operator " + mcc + mnc);
        telephony().setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(lac, cellId);
        telephony().setCellLocation(location);
    }

    /** The radio reports its signal strength to those listening. */
    public static void signal() {
        telephony().setSignalStrength(new SignalStrength());
    }

    /** A neighbouring GSM cell. */
    public static void neighbor(int cellId, int lac, int rssi) {
        neighbors.add(new NeighboringCellInfo(rssi, String.format("%04x%04x", lac, cellId), TelephonyManager.NETWORK_TYPE_GPRS));
    }

    /** A Wi-Fi access point in the scan results. */
    public static void wifi(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.level = level;
        scanResults.add(result);
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setScanResults(scanResults);
    }

    /** The battery's level in percent, as the sticky battery broadcast tells it. */
    public static void battery(int percent) {
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /** The phone number of the SIM. */
    public static void phone(String number) {
        telephony().setLine1Number(number);
    }
}
