/*
 * Stand-in for Google Play services' Api: names an API a client is built with. See README,
 * "Stand-ins".
 */
package com.google.android.gms.common.api;

public class Api {
}
