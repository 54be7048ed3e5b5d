package com.syrelio.cordova_plugin_geolocation.utils;

import android.content.Context;

import com.syrelio.cordova_plugin_geolocation.receiver.TrackingStartCheckReceiver;
import com.syrelio.cordova_plugin_geolocation.receiver.TrackingStartReceiver;
import com.syrelio.cordova_plugin_geolocation.receiver.TrackingStopReceiver;
import com.syrelio.cordova_plugin_geolocation.service.TrackingService;

/**
 * Alarm helpers for the tracking receivers and service. All methods lock TrackingUtils.class, so
 * each schedule's cancel-then-schedule pair cannot interleave with another helper call. The nested
 * cancel call re-enters the same lock, which Java allows.
 */
public class TrackingUtils {
	
	/**
	 * Cancel Tracking Service Running Check Receiver Alarm
	 * 
	 * @param context
	 */
	public synchronized static void cancelTrackingServiceRunningCheckReceiverAlarm(Context context) {
		ApplicationUtils.cancelReceiverAlarm(context, TrackingStartCheckReceiver.class);
	}
	
	/**
	 * Schedule Tracking Service Running Check Receiver Alarm
	 * 
	 * @param context
	 * @param delay
	 */
	public synchronized static void scheduleTrackingServiceRunningCheckReceiverAlarm(Context context,
			long delay) {
		// Cancel Any Previously scheduled alarms
		cancelTrackingServiceRunningCheckReceiverAlarm(context);

		// Schedule Alarm for TrackingStartCheckReceiver
		ApplicationUtils.scheduleReceiverAlarm(
				context, 
				TrackingStartCheckReceiver.class, 
				delay);
	}
	
	/**
	 * Cancel Tracking Start Receiver Alarm
	 * 
	 * @param context
	 */
	public synchronized static void cancelTrackingStartReceiverAlarm(Context context) {
		ApplicationUtils.cancelReceiverAlarm(context, TrackingStartReceiver.class);
	}
	
	/**
	 * Cancel Tracking Start Receiver Alarm
	 * 
	 * @param context
	 * @param objectId Unique Id of the object of which you are tying to cancel the tracking start alarm.	
	 */
	public synchronized static void cancelTrackingStartReceiverAlarm(Context context, String objectId) {
		// Targets only the alarm registered with this objectId. Pass the same id used when
		// scheduling.
		ApplicationUtils.cancelReceiverAlarm(context, TrackingStartReceiver.class, objectId);
	}
	
	/**
	 * Cancel Tracking Stop Receiver Alarm
	 * 
	 * @param context
	 */
	public synchronized static void cancelTrackingStopReceiverAlarm(Context context) {
		ApplicationUtils.cancelReceiverAlarm(context, TrackingStopReceiver.class);
	}
	
	/**
	 * Cancel Tracking Stop Receiver Alarm
	 * 
	 * @param context
	 * @param objectId Unique id of the object of which you are tying to cancel the tracking stop alarm.
	 */
	public synchronized static void cancelTrackingStopReceiverAlarm(Context context, String objectId) {
		ApplicationUtils.cancelReceiverAlarm(context, TrackingStopReceiver.class, objectId);
	}
	
	/**
	 * Cancel Tracking Service Alarm
	 * 
	 * @param context
	 */
	public synchronized static void cancelTrackingServiceAlarm(Context context) {
		// Cancelled before every reschedule, so at most one alarm scheduled through these helpers
		// targets TrackingService.
		ApplicationUtils.cancelServiceAlarm(context, TrackingService.class);
	}
	
	/**
	 * Checks If Tracking Service is Running.
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static boolean isTrackingServiceRunning(Context context) {
		// A snapshot: the service may start or stop right after this returns, because the lock
		// only orders calls to these helpers.
		return ApplicationUtils.isServiceRunning(context, TrackingService.class);
	}
	
	/**
	 * Schedule Tracking Service Alarm.
	 * 
	 * @param context
	 * @param delayMillis
	 */
	public synchronized static void scheduleTrackingServiceAlarm(Context context,
			long delayMillis) {
		// Cancel Any Previously scheduled alarms
		cancelTrackingServiceAlarm(context);

		// Schedule Alarm for TrackingService
		ApplicationUtils.scheduleServiceAlarm(
				context, 
				TrackingService.class, 
				delayMillis);
	}
	
	/**
	 * Schedule Tracking Start Alarm.
	 * 
	 * @param context 
	 * @param delayMillis
	 */
	public synchronized static void scheduleTrackingStartReceiverAlarm(Context context,
			long delayMillis) {
		// Cancel Any Previously scheduled alarms
		cancelTrackingStartReceiverAlarm(context);

		// Schedule Alarm for TrackingStartReceiver
		ApplicationUtils.scheduleReceiverAlarm(
				context, 
				TrackingStartReceiver.class, 
				delayMillis);
	}
	
	/**
	 * Schedule Tracking Start Alarm 
	 * for object of id {@code objectId}.
	 * 
	 * @param context 
	 * @param delayMillis
	 * @param objectId
	 */
	public synchronized static void scheduleTrackingStartReceiverAlarm(Context context,
			long delayMillis, String objectId) {
		// Cancel Any Previously scheduled alarms
		cancelTrackingStartReceiverAlarm(context, objectId);

		// Schedule Alarm for TrackingStartReceiver
		ApplicationUtils.scheduleReceiverAlarm(
				context, 
				TrackingStartReceiver.class, 
				delayMillis, objectId);
	}

	/**
	 * Schedule Tracking Stop Alarm.
	 * 
	 * @param context 
	 * @param delayMillis
	 */
	public synchronized static void scheduleTrackingStopReceiverAlarm(Context context,
			long delayMillis) {
		// Cancel Any Previously scheduled alarms
		cancelTrackingStopReceiverAlarm(context);

		// Schedule Alarm for TrackingStopReceiver
		ApplicationUtils.scheduleReceiverAlarm(
				context, 
				TrackingStopReceiver.class, 
				delayMillis);

	}
	
	/**
	 * Schedule Tracking Stop Alarm for object of id
	 * {@code objectId} object id
	 * 
	 * @param context 
	 * @param delayMillis
	 * @param objectId
	 */
	public synchronized static void scheduleTrackingStopReceiverAlarm(Context context,
			long delayMillis, String objectId) {
		// Cancel Any Previously scheduled alarms
		cancelTrackingStopReceiverAlarm(context, objectId);

		// Schedule Alarm for TrackingStopReceiver
		ApplicationUtils.scheduleReceiverAlarm(
				context, 
				TrackingStopReceiver.class, 
				delayMillis, objectId);

	}
}
