/*
 * Stand-in for Google Play services' ConnectionResult: Play services is an app on the device that
 * its client library talks to, and it isn't here. Just the member the code reads. See README,
 * "Stand-ins".
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
