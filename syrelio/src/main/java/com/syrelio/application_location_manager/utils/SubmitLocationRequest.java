/*
 * Holds the string values of one location submission together with the JSON key names under which
 * SetLocationToMiddleWareStub writes them. Its fields are public and set once by the constructor.
 */
package com.syrelio.application_location_manager.utils;

/**
 * Holds the values of a location submission request and the JSON keys used for them
 */
public class SubmitLocationRequest {

    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String ADDRESS = "address";
    public static final String ERROR_MARGIN = "errorMargin";
    public static final String LOCATION_TIME = "locationTime";
    public static final String LOCATION_SOURCE = "locationsSource";
    public static final String TYPE = "type";
    public static final String DESTINATION_SUBSCRIBER_IDENTITY = "destSubscriberIdentity";

    public String lat;
    public String lon;
    public String address;
    public String errorMargin;
    public String locationTime;
    public String locationSource;
    public String destSubscriberIdentity;
    public String type;

    /*
    * Constructs a java Object from the attributes provided as args
    * */
    public SubmitLocationRequest(String appLatitude, String appLongitude, String mAddress,
                                 String accuracy, String time, String source, String destSubscriberId, String locationType) {
        lat = appLatitude;
        lon = appLongitude;
        address = mAddress;
        errorMargin = accuracy;
        locationTime = time;
        locationSource = source;
        destSubscriberIdentity = destSubscriberId;
        type = locationType;

    }
}
