/*
 * Carries the inputs of one WIFI/cell location lookup and the JSON key names under which
 * GEOLocationStub.getJSON writes them. The constructor only stores its arguments. getJSON later
 * reads the public fields and nests them under the UnifiedLocationRequest key, with towers and
 * access points written as arrays of child objects.
 */
package com.syrelio.application_location_manager.utils;

/**
 * This holds the values to formulate unified JSON HTTP POST request for WIFI/CELL based Location.
 */
public class GEOLocationRequest {
    // Unified JSON HTTP POST Creation Keys
    public static String UNIFIED_LOCATION_REQUEST_OBJECT = "UnifiedLocationRequest";
    public static String MCC = "homeMobileCountryCode";
    public static String MNC = "homeMobileNetworkCode";
    public static String RADIO_TYPE = "radioType";

    public static String CARRIER = "carrier";

    public static String CELL_TOWERS_ARRAY = "cellTowers";
    public static String WIFI_ACCESS_POINTS_ARRAY = "wifiAccessPoints";

    public static String ERROR_MARGIN = "errorMargin";

    public static String DEST_SUBSCRIBER_IDENTITY_OBJECT = "destSubscriberIdentity"; //object

    //Begin: Child nodes for the above object
    public static String DEST_SUBSCRIBER_IDENTITY = "subscriberIdentity";
    public static String LOCATABLE_ENTITY_TYPE = "type";
    //End: Child nodes for the above object

    // END Unified JSON HTTP POST Creation Keys

    public String mcc;
    public String mnc;
    /**
     * Lowercased by getJSON, so it must not be null when the request is serialized.
     */
    public String radioType;

    public String carrierName;

    /**
     * Read without a null check in getJSON, so pass an empty array when there are no towers.
     * wifiAccessPoints, by contrast, may be null or empty, and its key is then left out.
     */
    public CellTower[] cellTowers;
    public WifiAccessPoint[] wifiAccessPoints;
    public String errorMargin;

    public String destSubscriberIdentitiy;
    public String type;

    public static class CellTower{
        public String cellId;
        public String lac;
        public String signalStrength;
        public String cellMcc;
        public String cellMnc;

        /**
         * Argument order differs from field order: signalStrength comes last, after cellMcc and
         * cellMnc.
         */
        public CellTower(String cellId, String lac, String cellMcc, String cellMnc, String signalStrength){
            this.cellId = cellId;
            this.lac = lac;
            this.cellMcc = cellMcc;
            this.cellMnc = cellMnc;
            this.signalStrength = signalStrength;
        }

        public static String CELL_ID = "cellId";
        public static String CELL_LAC = "locationAreaCode";
        public static String CELL_SIGNAL_STRENGTH = "signalStrength";
        public static String CELL_MCC = "mobileCountryCode";
        public static String CELL_MNC = "mobileNetworkCode";
    }

    public static class WifiAccessPoint{
        public String macAddress;
        public String signalStrength;

        public WifiAccessPoint(String macAddress, String signalStrength){
            this.macAddress = macAddress;
            this.signalStrength = signalStrength;
        }

        public static String WIFI_MAC_ADDRESS = "macAddress";
        public static String WIFI_SIGNAL_STRENGTH = "signalStrength";
    }

    /**
     * Stores references only. locatableEntityType lands in the type field and is written as the
     * type child of destSubscriberIdentity.
     */
    public GEOLocationRequest(String mcc, String mnc, String radioType,String carrierName, String errorMargin, String destSubscriberIdentity, String locatableEntityType, CellTower[] cellTowers, WifiAccessPoint[] wifiAccessPoints){
        this.mcc = mcc;
        this.mnc = mnc;
        this.radioType = radioType;

        this.carrierName = carrierName;
        this.errorMargin = errorMargin;

        this.destSubscriberIdentitiy = destSubscriberIdentity;
        this.type = locatableEntityType;

        this.cellTowers = cellTowers;
        this.wifiAccessPoints = wifiAccessPoints;
    }
}
