package com.syrelio.cordova_plugin_geolocation.utils;

/**
 * Posting a notification with an id already in use replaces the earlier notification, so ids must
 * stay distinct.
 */
public class NotificationUtils {
	
	/**
	 * ########## SERVICES FOREGROUND NOTIFICATIONS ############
	 * Dedicated NotificationID for the tracking services foreground notification.
	 * 
	 * ###########                    ############
	 */
	public static final int TRACKING_SERVICES_FOREGROUND_NOTIFICATION_ID = 3;
	
	
}
