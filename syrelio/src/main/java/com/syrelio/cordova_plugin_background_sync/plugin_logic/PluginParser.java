/*
 * Validates the JSON argument arrays passed in from plugin calls, stores queued requests or sync
 * settings through the database and shared-preference helpers, schedules broadcast receivers, and
 * reports the outcome to a PluginParserListener. Each public entry point checks its arguments in a
 * fixed order and stops at the first failure by calling sendError; only a call that passes every
 * check and every save reaches successCallback. addRequest(JSONArray) and configure are
 * synchronized on the instance, while syncRequest and triggerSync are not. All storage and
 * scheduling goes through the Context given to the constructor, and a null listener makes every
 * result vanish without a trace.
 */
package com.syrelio.cordova_plugin_background_sync.plugin_logic;

import android.content.ContentValues;
import android.content.Context;
import android.webkit.URLUtil;

import com.syrelio.cordova_plugin_background_sync.database.request_queue.RequestQueueDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.response_code.ResponseCodeDatabaseOperation;
import com.syrelio.cordova_plugin_background_sync.database.settings.SettingsSharedPreferences;
import com.syrelio.cordova_plugin_background_sync.model.Configuration;
import com.syrelio.cordova_plugin_background_sync.model.RequestResponseCode;
import com.syrelio.cordova_plugin_background_sync.model.ResponseCodeAction;
import com.syrelio.cordova_plugin_background_sync.receiver.RequestSyncReceiver;
import com.syrelio.cordova_plugin_background_sync.receiver.SyncRequestReceiver;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationConstants;
import com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils;
import com.syrelio.logging.AppLogging;

import java.util.Iterator;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginParser {

	/**
	 * Used to build each database and preference helper, to schedule the receiver alarms and to
	 * check connectivity; a null value only stops the two scheduling helpers.
	 */
	private Context context;

	private AppLogging appLogging = AppLogging.getInstance ();

	/**
	 * May be null: sendError and every success path check it before calling it.
	 */
	private PluginParserListener pluginParserListener;

	public PluginParser(Context context, PluginParserListener pluginParserListener) {

		this.context = context;
		this.pluginParserListener = pluginParserListener;
		
	}

	/**
	 * Stores a request that carries its own target URL and optional headers, as syncRequest needs.
	 * It returns the row id from the queue helper, or -1 without touching the database when the
	 * body or URL is null or blank or the time is not positive. headers may be null. syncRequest
	 * treats any result of 0 or below as a failed save.
	 */
	private int addRequest(String requestObject, long requestTime, String requestUrl, String headers) {

		int rowId = -1;

		if (requestObject != null && !requestObject.trim ().equals ("") && requestUrl != null && !requestUrl.trim ()
				.equals ("") && requestTime > 0) {
			RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation (context);
			rowId = requestQueueDatabaseOperation.insertRequest (requestObject, requestTime, requestUrl, headers);
			appLogging.log (PluginParser.class, Level.INFO, "Request Object inserted at row id - " + rowId);
		}

		return rowId;
	}

	/**
	 * Stores a request keyed by its type and time, as addRequest(JSONArray) needs. It gives true
	 * only when the helper returns a row id above 0, and false without touching the database on
	 * blank input or a time of 0 or below.
	 */
	private boolean addRequest(String requestObject, String rtp, long rtm) {

		boolean isInserted = false;

		if (requestObject != null && !requestObject.trim ().equals ("") && rtp != null && !rtp.trim ().equals ("") &&
				rtm > 0) {
			RequestQueueDatabaseOperation requestQueueDatabaseOperation = new RequestQueueDatabaseOperation (context);
			int rowId = requestQueueDatabaseOperation.insertRequest (requestObject, rtp, rtm);
			appLogging.log (PluginParser.class, Level.INFO, "Request Object inserted at row id - " + rowId);
			if (rowId > 0) {
				isInserted = true;
			}
		}

		return isInserted;
	}

	/**
	 * Writes url, retryTime, maxBatchSize and optional headers to preferences, in that order, and
	 * then one response-code row per action for each request type. Any write that reports below 1
	 * stops with false, and values written before it stay stored. The result is true only when the
	 * codes array is non-empty and every entry has actions. With a null or empty array it returns
	 * false even though the settings were written.
	 */
	private boolean saveConfiguration(Configuration configuration) {

		boolean isSaved = false;

		if (configuration != null) {

			SettingsSharedPreferences settingsSharedPreferences = new SettingsSharedPreferences (context);
			int rowIndex = settingsSharedPreferences.putString ("url", configuration.getUrl ());
			if (rowIndex < 1) {
				return false;
			}

			rowIndex = settingsSharedPreferences.putLong ("retryTime", configuration.getRetryTime ());
			if (rowIndex < 1) {
				return false;
			}

			rowIndex = settingsSharedPreferences.putInt ("maxBatchSize", configuration.getMaxBatchSize ());
			if (rowIndex < 1) {
				return false;
			}

			// With no headers in the configuration, no headers key is written at all.
			if (configuration.getHeaders ()!=null) {
				rowIndex = settingsSharedPreferences.putString ("headers", configuration.getHeaders ());
				if (rowIndex < 1) {
					return false;
				}
			}

			RequestResponseCode[] requestResponseCodes = configuration.getRequestResponseCodes ();
			if (requestResponseCodes != null && requestResponseCodes.length > 0) {
				ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation
						(context);
				for (int i = 0; i < requestResponseCodes.length; i++) {
					ResponseCodeAction[] responseCodeActions = requestResponseCodes[i].getResponseCodeActions ();
					String rtp = requestResponseCodes[i].getRequestType ();
					if (responseCodeActions != null && responseCodeActions.length > 0) {

						// One row per action, each tying the request type to a response code and
						// its delete flag.
						ContentValues[] values = new ContentValues[responseCodeActions.length];
						for (int j = 0; j < responseCodeActions.length; j++) {
							values[j] = new ContentValues ();
							values[j].put ("request_type", rtp);
							values[j].put ("response_code", responseCodeActions[j].getCode ());
							values[j].put ("delete_request", responseCodeActions[j].isCanDelete ());
						}

						// The inserted count is only logged and never compared with values.length,
						// so a short insert still counts as saved.
						int noOfRowsInserted = responseCodeDatabaseOperation.insertValues (values);
						appLogging.log (PluginParser.class, Level.INFO, "No. of response code actions inserted - " +
								noOfRowsInserted);

					} else {
						// Returning here leaves the rows already inserted for earlier request
						// types in the table.
						return false;
					}
				}
				isSaved = true;
			}
		}

		return isSaved;

	}

	/**
	 * Inserts one row per action, tied to the queue row id given by addRequest, and returns true
	 * only when the helper reports exactly as many rows as there are actions. For example, 3
	 * actions with 2 rows inserted gives false. A null array or an id of 0 or below gives false
	 * with no insert.
	 */
	private boolean saveResponseCodes(ResponseCodeAction[] responseCodeActions, int requestQueueId) {

		boolean isSaved = false;
		if (responseCodeActions != null && requestQueueId > 0) {
			int length = responseCodeActions.length;
			ResponseCodeDatabaseOperation responseCodeDatabaseOperation = new ResponseCodeDatabaseOperation (context);
			ContentValues[] values = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				ResponseCodeAction responseCodeAction = responseCodeActions[i];
				values[i] = new ContentValues ();
				values[i].put ("request_queue_id", requestQueueId);
				values[i].put ("response_code", responseCodeAction.getCode ());
				values[i].put ("delete_request", responseCodeAction.isCanDelete ());
			}

			int noOfRowsInserted = responseCodeDatabaseOperation.insertValues (values);
			if (noOfRowsInserted == length) {
				isSaved = true;
			}
		}

		return isSaved;
	}

	/**
	 * Sends {"code": code, "message": message} to the listener. If a put fails, the partly filled
	 * object is still sent. Without a listener the error is dropped.
	 */
	private void sendError(int code, String message) {
		if (pluginParserListener != null) {
			JSONObject jsonObject = new JSONObject ();
			try {
				jsonObject.put ("code", code);
				jsonObject.put ("message", message);
			} catch (JSONException e) {
				appLogging.log (PluginParser.class, Level.ERROR, "Exception while setting json object in plugin " +
						"result");
				appLogging.log (PluginParser.class, e);
			}
			pluginParserListener.errorCallback (jsonObject);
		}
	}

	/**
	 * Schedules SyncRequestReceiver to fire at the current time. The result is false only when
	 * context is null; it does not reflect whether the alarm was actually set.
	 */
	private boolean startSyncRequestService() {
		boolean isStarted = false;
		if (context != null) {
			long timeToTrigger = System.currentTimeMillis ();
			appLogging.log (PluginParser.class, Level.INFO, "Scheduling sync request receiver - " + timeToTrigger);
			ApplicationUtils.scheduleReceiverAlarm (context, SyncRequestReceiver.class, timeToTrigger);

			isStarted = true;
		}

		return isStarted;
	}

	/**
	 * Same as startSyncRequestService but for RequestSyncReceiver, which addRequest(JSONArray) and
	 * triggerSync schedule.
	 */
	private boolean startSyncService() {
		boolean isStarted = false;
		if (context != null) {
			long timeToTrigger = System.currentTimeMillis ();
			appLogging.log (PluginParser.class, Level.INFO, "Scheduling request sync receiver - " + timeToTrigger);
			ApplicationUtils.scheduleReceiverAlarm (context, RequestSyncReceiver.class, timeToTrigger);

			isStarted = true;
		}

		return isStarted;
	}

	/**
	 * Expects [requestObject, requestType, requestTime], and the object must repeat the type and
	 * time under "rtp" and "rtm". For example, [{"rtp":"a","rtm":5}, "a", 5] passes, while an
	 * object with "rtm":6 fails with RTM_NOT_MATCHING.
	 */
	public synchronized void addRequest(JSONArray arguments) {
		appLogging.log (PluginParser.class, Level.INFO, "Received JSON array for adding request - " +
				arguments);
		if (arguments != null && arguments.length () > 0) {
			try {

				// The null checks run first, so a missing or JSON-null argument gets its own error
				// code instead of a generic JSONException; isNull also reports true for an index
				// past the end.
				if (arguments.isNull (0)) {
					sendError (ApplicationConstants.ERROR_REQUEST_OBJECT_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_REQUEST_OBJECT_REQUIRED);
					return;
				}

				if (arguments.isNull (1)) {
					sendError (ApplicationConstants.ERROR_REQUEST_TYPE_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_REQUEST_TYPE_REQUIRED);
					return;
				}

				if (arguments.isNull (2)) {
					sendError (ApplicationConstants.ERROR_REQUEST_TIME_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_REQUEST_TIME_REQUIRED);
					return;
				}

				// Throws JSONException if the first argument is not an object; the catch turns
				// that into ERROR_INVALID_JSON with the exception's message.
				JSONObject jsonObject = arguments.getJSONObject (0);
				appLogging.log (PluginParser.class, Level.INFO, "Received JSON object in 1st parameter - " +
						jsonObject);

				String rtp = arguments.getString (1);
				appLogging.log (PluginParser.class, Level.INFO, "Received JSON object in 2nd parameter - " +
						rtp);

				long rtm = arguments.getLong (2);
				appLogging.log (PluginParser.class, Level.INFO, "Received JSON object in 3rd parameter - " +
						rtm);

				// The scalar arguments are checked before the object's contents, so a blank type
				// is reported even when the object is also invalid.
				if (rtp.trim ().isEmpty ()) {
					sendError (ApplicationConstants.ERROR_INVALID_REQUEST_TYPE_VALUE,
							ApplicationConstants.ERROR_MESSAGE_INVALID_REQUEST_TYPE_VALUE);
					return;
				}

				if (rtm <= 0) {
					sendError (ApplicationConstants.ERROR_INVALID_REQUEST_TIME,
							ApplicationConstants.ERROR_MESSAGE_INVALID_REQUEST_TIME);
					return;
				}

				// getJSONObject either returns an object or throws, so in practice this only
				// rejects an empty {}.
				if (jsonObject == null || jsonObject.length () <= 0) {
					sendError (ApplicationConstants.ERROR_INVALID_REQUEST_OBJECT,
							ApplicationConstants.ERROR_MESSAGE_INVALID_REQUEST_OBJECT);
					return;
				}

				// The has and isNull checks are separate so that an absent key and an explicit
				// null get different error codes.
				if (!jsonObject.has ("rtp")) {
					sendError (ApplicationConstants.ERROR_RTP_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_RTP_REQUIRED);
					return;
				}

				if (jsonObject.isNull ("rtp")) {
					sendError (ApplicationConstants.ERROR_INVALID_RTP,
							ApplicationConstants.ERROR_MESSAGE_INVALID_RTP);
					return;
				}

				String json_rtp = jsonObject.getString ("rtp");
				if (json_rtp.trim ().isEmpty ()) {
					sendError (ApplicationConstants.ERROR_INVALID_RTP,
							ApplicationConstants.ERROR_MESSAGE_INVALID_RTP);
					return;
				}

				// Exact, case-sensitive comparison without trimming, so " a" and "a" do not match.
				if (!json_rtp.equals (rtp)) {
					sendError (ApplicationConstants.ERROR_RTP_NOT_MATCHING,
							ApplicationConstants.ERROR_MESSAGE_RTP_NOT_MATCHING);
					return;
				}

				if (!jsonObject.has ("rtm")) {
					sendError (ApplicationConstants.ERROR_RTM_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_RTM_REQUIRED);
					return;
				}

				if (jsonObject.isNull ("rtm")) {
					sendError (ApplicationConstants.ERROR_INVALID_RTM,
							ApplicationConstants.ERROR_MESSAGE_INVALID_RTM);
					return;
				}

				long json_rtm = jsonObject.getLong ("rtm");
				if (json_rtm <= 0) {
					sendError (ApplicationConstants.ERROR_INVALID_RTM,
							ApplicationConstants.ERROR_MESSAGE_INVALID_RTM);
					return;
				}

				// Both times must be equal to the millisecond or unit used by the caller; no
				// tolerance is applied.
				if (json_rtm != rtm) {
					sendError (ApplicationConstants.ERROR_RTM_NOT_MATCHING,
							ApplicationConstants.ERROR_MESSAGE_RTM_NOT_MATCHING);
					return;
				}

				// The whole request object is stored as its JSON string, with the type and time
				// copied into their own columns.
				if (!addRequest (jsonObject.toString (), rtp, rtm)) {
					sendError (ApplicationConstants.ERROR_SAVING_REQUEST,
							ApplicationConstants.ERROR_MESSAGE_SAVING_REQUEST);
					return;
				}

			} catch (JSONException e) {
				appLogging.log (PluginParser.class, Level.ERROR, "Error while parsing addRequest() data");
				appLogging.log (PluginParser.class, e);
				sendError (ApplicationConstants.ERROR_INVALID_JSON, e.getMessage ());
				return;
			}

			// Runs only after the request was stored, since every failure above returns; the
			// scheduling result is ignored.
			startSyncService ();

			if (pluginParserListener != null) {
				pluginParserListener.successCallback ();
			}

		} else {
			sendError (ApplicationConstants.ERROR_INVALID_JSON,
					ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
			return;
		}

	}

	/**
	 * Expects [{"url":..., "rtpResponseCodes":[...], "retryTime":..., "maxBatchSize":...,
	 * "headers":{...}}], where url and rtpResponseCodes are required and the other three are
	 * optional with defaults. Every value is validated before anything is saved, so a rejected
	 * call writes nothing.
	 */
	public synchronized void configure(JSONArray arguments) {

		appLogging.log (PluginParser.class, Level.INFO, "Received JSON array for configuration - " +
				arguments);

		if (arguments != null && arguments.length () > 0) {
			try {
				JSONObject jsonObject = arguments.getJSONObject (0);
				appLogging.log (PluginParser.class, Level.INFO, "Received JSON object - " +
						jsonObject);
				if (jsonObject != null && jsonObject.length () > 0) {

					Configuration configuration = new Configuration ();
					if (jsonObject.has ("url")) {
						String url = jsonObject.getString ("url");
						// The URL is accepted only if URLUtil.isValidUrl accepts it; a blank
						// string fails here.
						if (URLUtil.isValidUrl (url)) {
							configuration.setUrl (url);
						} else {
							sendError (ApplicationConstants.ERROR_INVALID_URL,
									ApplicationConstants.ERROR_MESSAGE_INVALID_URL);
							return;
						}

					} else {
						sendError (ApplicationConstants.ERROR_URL_REQUIRED,
								ApplicationConstants.ERROR_MESSAGE_URL_REQUIRED);
						return;
					}

					// Each element of rtpResponseCodes is an object whose first key is a request
					// type mapped to an array of actions, e.g.
					// {"upload":[{"code":"200","delete":true}]}. Only the first key that the
					// iterator returns is read; any other keys in that object are ignored.
					if (jsonObject.has ("rtpResponseCodes")) {
						JSONArray rtpResponseCodes = jsonObject.getJSONArray ("rtpResponseCodes");
						if (rtpResponseCodes != null && rtpResponseCodes.length () != 0) {
							RequestResponseCode[] requestResponseCode = new RequestResponseCode[rtpResponseCodes
									.length ()];
							for (int i = 0; i < rtpResponseCodes.length (); i++) {
								JSONObject rtpResponseCode = rtpResponseCodes.getJSONObject (i);
								if (rtpResponseCode != null && rtpResponseCode.length () != 0) {
									requestResponseCode[i] = new RequestResponseCode ();
									Iterator<String> iterator = rtpResponseCode.keys ();
									String key;
									if (iterator != null) {
										if (iterator.hasNext ()) {
											key = iterator.next ();
											if (key != null && !key.trim ().isEmpty ()) {
												requestResponseCode[i].setRequestType (key);
												// getJSONArray throws when the value under the type
												// key is not an array, and that exception ends in
												// the ERROR_INVALID_JSON catch.
												JSONArray responseCodes = rtpResponseCode
														.getJSONArray (key);
												if (responseCodes != null && responseCodes.length () != 0) {
													ResponseCodeAction[] responseCodeActions =
															new ResponseCodeAction[responseCodes.length ()];
													for (int x = 0; x < responseCodes.length (); x++) {
														JSONObject responseCodeAction =
																responseCodes
																		.getJSONObject (x);
														if (responseCodeAction != null && responseCodeAction.length()
																!= 0) {
															responseCodeActions[x] =
																	new ResponseCodeAction ();
															// Every action must have a non-null "code" and a
															// non-null "delete"; either one missing or null
															// rejects the whole configuration.
															if (responseCodeAction.has ("code")) {
																if (responseCodeAction.isNull ("code")) {
																	sendError (ApplicationConstants.ERROR_INVALID_CODE,
																			ApplicationConstants.ERROR_MESSAGE_INVALID_CODE);
																	return;
																}
																// Read with getString, so a numeric code such as 200
																// is stored as the text "200".
																String code =
																		responseCodeAction
																				.getString ("code");
																responseCodeActions[x]
																		.setCode (code);
															} else {
																sendError (ApplicationConstants.ERROR_CODE_REQUIRED,
																		ApplicationConstants.ERROR_MESSAGE_CODE_REQUIRED);
																return;
															}


															if (responseCodeAction.has ("delete")) {
																if (responseCodeAction.isNull ("delete")) {
																	sendError (ApplicationConstants.ERROR_INVALID_DELETE_VALUE,
																			ApplicationConstants.ERROR_MESSAGE_INVALID_DELETE_VALUE);
																	return;
																}
																boolean delete = responseCodeAction
																		.getBoolean
																				("delete");
																responseCodeActions[x]
																		.setCanDelete (delete);
															} else {
																sendError(ApplicationConstants.ERROR_DELETE_REQUIRED,
																		ApplicationConstants.ERROR_MESSAGE_DELETE_REQUIRED);
																return;
															}

															// The same array is assigned again after each
															// action, so it is complete once the inner loop
															// ends.
															requestResponseCode[i]
																	.setResponseCodeActions (
																	responseCodeActions);
														} else {
															sendError (ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES,
																	ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
															return;
														}
													}
												} else {
													sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES,
															ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
													return;
												}
											} else {
												sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES,
														ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
												return;
											}
										} else {
											continue;
										}
									} else {
										sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES,
												ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
										return;
									}
								} else {
									sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES,
											ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
									return;
								}
							}

							// Every slot is filled by this point, because each element either sets
							// its entry or returns with an error.
							configuration.setRequestResponseCodes (requestResponseCode);


						} else {
							sendError(ApplicationConstants.ERROR_INVALID_RTP_RESPONSE_CODES,
									ApplicationConstants.ERROR_MESSAGE_INVALID_RTP_RESPONSE_CODES);
							return;
						}
					} else {
						sendError(ApplicationConstants.ERROR_RTP_RESPONSE_CODES_REQUIRED,
								ApplicationConstants.ERROR_MESSAGE_RTP_RESPONSE_CODES_REQUIRED);
						return;
					}

					// Starts at the default and is replaced only when the key is present. A value
					// of 0 or below gets INVALID_RETRY_TIME, and a positive value below
					// MIN_RETRY_TIME gets RETRY_TIME_TOO_FREQUENT.
					long retryTime = ApplicationConstants.DEFAULT_RETRY_TIME;
					if (jsonObject.has ("retryTime")) {
						if (jsonObject.isNull ("retryTime")) {
							sendError (ApplicationConstants.ERROR_INVALID_RETRY_TIME,
									ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
							return;
						}

						retryTime = jsonObject.getLong ("retryTime");
						if (retryTime <= 0) {
							sendError(ApplicationConstants.ERROR_INVALID_RETRY_TIME,
									ApplicationConstants.ERROR_MESSAGE_INVALID_RETRY_TIME);
							return;
						} else if (retryTime < ApplicationConstants.MIN_RETRY_TIME) {
							sendError(ApplicationConstants.ERROR_RETRY_TIME_TOO_FREQUENT,
									ApplicationConstants.ERROR_MESSAGE_RETRY_TIME_TOO_FREQUENT);
							return;
						}
					}

					configuration.setRetryTime (retryTime);

					// Accepted range is 1 to MAX_BATCH_SIZE_LIMIT inclusive, and the default is
					// used when the key is absent.
					int maxBatchSize = ApplicationConstants.DEFAULT_MAX_BATCH_SIZE;
					if (jsonObject.has ("maxBatchSize")) {
						if (jsonObject.isNull ("maxBatchSize")) {
							sendError (ApplicationConstants.ERROR_INVALID_MAX_BATCH_SIZE,
									ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE);
							return;
						}

						maxBatchSize = jsonObject.getInt ("maxBatchSize");
						if (maxBatchSize < 1) {
							sendError (ApplicationConstants.ERROR_INVALID_MAX_BATCH_SIZE,
									ApplicationConstants.ERROR_MESSAGE_INVALID_MAX_BATCH_SIZE);
							return;
						} else if (maxBatchSize > ApplicationConstants.MAX_BATCH_SIZE_LIMIT) {
							sendError (ApplicationConstants.ERROR_MAX_BATCH_SIZE_LIMIT_EXCEEDS,
									ApplicationConstants.ERROR_MESSAGE_MAX_BATCH_SIZE_LIMIT_EXCEEDS);
							return;
						}
					}

					configuration.setMaxBatchSize (maxBatchSize);

					// Optional, but if present it must be a non-empty object; it is stored as its
					// JSON string.
					if (jsonObject.has ("headers")) {

						if (jsonObject.isNull ("headers")) {
							sendError (ApplicationConstants.ERROR_INVALID_HEADERS,
									ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
							return;
						}

						JSONObject headers = jsonObject.getJSONObject ("headers");
						if (headers != null && headers.keys() != null && headers.length () != 0) {
							configuration.setHeaders (headers.toString ());
						} else {
							sendError (ApplicationConstants.ERROR_INVALID_HEADERS,
									ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
							return;
						}
					}

					appLogging.log (PluginParser.class, Level.INFO, "Parsed Configuration - " +
							configuration);

					// The save runs only after every field has been validated, and its false
					// result covers a failed preference write as well as a missing or empty action
					// list.
					if (!saveConfiguration (configuration)) {
						sendError (ApplicationConstants.ERROR_SAVING_CONFIGURATION,
								ApplicationConstants.ERROR_MESSAGE_SAVING_CONFIGURATION);
						return;
					}

				} else {
					sendError (ApplicationConstants.ERROR_INVALID_JSON,
							ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
					return;
				}
			} catch (JSONException e) {
				appLogging.log (PluginParser.class, Level.ERROR, "Error while parsing configure() json");
				appLogging.log (PluginParser.class, e);
				sendError (ApplicationConstants.ERROR_INVALID_JSON, e.getMessage ());
				return;
			}

			// Unlike addRequest(JSONArray), configure schedules no receiver; it only stores
			// settings.
			if (pluginParserListener != null) {
				pluginParserListener.successCallback ();
			}

		} else {
			sendError (ApplicationConstants.ERROR_INVALID_JSON,
					ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
			return;
		}

	}

	/**
	 * Expects [requestObject, url, requestTime, responseCodes, headers?], where responseCodes is
	 * an array of single-key objects mapping a code to its delete flag, e.g.
	 * [{"200":false},{"500":true}]. Unlike addRequest(JSONArray), the object needs no rtp or rtm
	 * fields, and the URL and codes are stored with this request alone.
	 */
	public void syncRequest(JSONArray arguments) {
		appLogging.log (PluginParser.class, Level.INFO, "Received JSON array for adding request - " +
				arguments);
		if (arguments != null && arguments.length () > 0) {
			try {

				if (arguments.isNull (0)) {
					sendError (ApplicationConstants.ERROR_REQUEST_OBJECT_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_REQUEST_OBJECT_REQUIRED);
					return;
				}

				if (arguments.isNull (1)) {
					sendError (ApplicationConstants.ERROR_REQUEST_URL_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_REQUEST_URL_REQUIRED);
					return;
				}

				if (arguments.isNull (2)) {
					sendError (ApplicationConstants.ERROR_REQUEST_TIME_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_REQUEST_TIME_REQUIRED);
					return;
				}

				if (arguments.isNull (3)) {
					sendError (ApplicationConstants.ERROR_RESPONSE_CODES_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_RESPONSE_CODES_REQUIRED);
					return;
				}

				JSONObject jsonObject = arguments.getJSONObject (0);
				appLogging.log (PluginParser.class, Level.INFO, "Received JSON object in 1st parameter - " +
						jsonObject);

				// Rejects an empty {} body; a non-object argument throws instead and goes to the
				// catch.
				if (jsonObject.length () == 0) {
					sendError (ApplicationConstants.ERROR_INVALID_REQUEST_OBJECT,
							ApplicationConstants.ERROR_MESSAGE_INVALID_REQUEST_OBJECT);
					return;
				}

				String requestUrl = arguments.getString (1);
				appLogging.log (PluginParser.class, Level.INFO, "Received JSON object in 2nd parameter - " +
						requestUrl);

				// The blank check comes before isValidUrl, so an empty or whitespace URL is
				// reported as missing rather than invalid.
				if (requestUrl.trim ().isEmpty ()) {
					sendError (ApplicationConstants.ERROR_REQUEST_URL_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_REQUEST_URL_REQUIRED);
					return;
				}

				if (!URLUtil.isValidUrl(requestUrl)) {
					sendError (ApplicationConstants.ERROR_INVALID_URL,
							ApplicationConstants.ERROR_MESSAGE_INVALID_URL);
					return;
				}


				long requestTime = arguments.getLong (2);
				appLogging.log (PluginParser.class, Level.INFO, "Received JSON object in 3rd parameter - " +
						requestTime);

				if (requestTime <= 0) {
					sendError (ApplicationConstants.ERROR_INVALID_REQUEST_TIME,
							ApplicationConstants.ERROR_MESSAGE_INVALID_REQUEST_TIME);
					return;
				}

				JSONArray responseCodes = arguments.getJSONArray (3);
				appLogging.log (PluginParser.class, Level.INFO, "Received JSON array in 4th parameter - " +
						responseCodes);

				if (responseCodes.length () == 0) {
					sendError (ApplicationConstants.ERROR_RESPONSE_CODES_REQUIRED,
							ApplicationConstants.ERROR_MESSAGE_RESPONSE_CODES_REQUIRED);
					return;
				}

				String headers = null;
				// isNull is true both for an explicit null and for an absent fifth argument, so
				// headers are optional.
				if (!arguments.isNull (4)) {
					JSONObject jsonHeaders = arguments.getJSONObject (4);
					appLogging.log (PluginParser.class, Level.INFO, "Received JSON array in 5th parameter - " +
							jsonHeaders);

					// A non-empty headers object is kept as its JSON string and passed straight to
					// the insert.
					if (jsonHeaders != null && jsonHeaders.keys ()!=null && jsonHeaders.length () !=0 )  {
						headers = jsonHeaders.toString ();
					} else {
						sendError(ApplicationConstants.ERROR_INVALID_HEADERS,
								ApplicationConstants.ERROR_MESSAGE_INVALID_HEADERS);
						return;
					}
				}

				// One slot per response code, filled in the same order as the input array.
				ResponseCodeAction[] responseCodeActions = new ResponseCodeAction[responseCodes.length ()];

				for (int i = 0; i < responseCodes.length (); i++) {

					// Throws if the element is not an object, which ends in the ERROR_INVALID_JSON
					// catch.
					JSONObject jsonObject1 = responseCodes.getJSONObject (i);
					if (jsonObject1.length () == 0) {
						sendError (ApplicationConstants.ERROR_INVALID_RESPONSE_CODES,
								ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
						return;
					}

					Iterator<String> iterator = jsonObject1.keys ();
					if (iterator == null) {
						sendError (ApplicationConstants.ERROR_INVALID_RESPONSE_CODES,
								ApplicationConstants.ERROR_MESSAGE_INVALID_RESPONSE_CODES);
						return;
					}

					// Only the first key is read, so {"200":false,"404":true} yields a single
					// action for 200.
					if (iterator.hasNext ()) {
						String next = iterator.next ();
						if (next == null) {
							sendError (ApplicationConstants.ERROR_CODE_REQUIRED_RESPONSE_CODES,
									"responseCodes missing");
							return;
						}

						// Each entry maps a response code to its delete flag, e.g. {"200":false}

						if (next.trim ().isEmpty ()) {
							sendError (ApplicationConstants.ERROR_INVALID_CODE,
									ApplicationConstants.ERROR_MESSAGE_INVALID_CODE);
							return;
						}

						// An explicit null delete flag is rejected before getBoolean, which would
						// otherwise throw and be reported only as invalid JSON.
						if (jsonObject1.isNull (next)) {
							sendError (ApplicationConstants.ERROR_INVALID_DELETE_VALUE,
									ApplicationConstants.ERROR_MESSAGE_INVALID_DELETE_VALUE);
							return;
						}

						if (jsonObject1.has (next)) {
							boolean delete = jsonObject1.getBoolean (next);
							responseCodeActions[i] = new ResponseCodeAction ();
							responseCodeActions[i].setCode (next);
							responseCodeActions[i].setCanDelete (delete);
						} else {
							sendError(ApplicationConstants.ERROR_DELETE_REQUIRED_RESPONSE_CODES,
									ApplicationConstants.ERROR_MESSAGE_DELETE_REQUIRED_RESPONSE_CODES);
							return;
						}
					}
				}

				// The request row is inserted first because the response-code rows need its id. If
				// saving the codes then fails, the request row stays stored.
				int requestQueueId = addRequest (jsonObject.toString (), requestTime, requestUrl, headers);
				if (requestQueueId <= 0) {
					sendError (ApplicationConstants.ERROR_SAVING_REQUEST,
							ApplicationConstants.ERROR_MESSAGE_SAVING_REQUEST);
					return;
				}

				if (!saveResponseCodes (responseCodeActions, requestQueueId)) {
					sendError (ApplicationConstants.ERROR_SAVING_RESPONSE_CODES,
							ApplicationConstants.ERROR_MESSAGE_SAVING_RESPONSE_CODES);
					return;
				}

			} catch (JSONException e) {
				appLogging.log (PluginParser.class, Level.ERROR, "Error while parsing addRequest() data");
				appLogging.log (PluginParser.class, e);
				sendError (ApplicationConstants.ERROR_INVALID_JSON, e.getMessage ());
				return;
			}

			// Scheduled only after both saves succeed; the result is ignored.
			startSyncRequestService ();

			if (pluginParserListener != null) {
				pluginParserListener.successCallback ();
			}

		} else {
			sendError (ApplicationConstants.ERROR_INVALID_JSON,
					ApplicationConstants.ERROR_MESSAGE_INVALID_JSON);
			return;
		}

	}

	/**
	 * Fails at once without connectivity, then schedules RequestSyncReceiver and then
	 * SyncRequestReceiver. Because of &&, the second is scheduled only when the first returns
	 * true, and both return false only when context is null.
	 */
	public void triggerSync() {
		appLogging.log (PluginParser.class, Level.INFO, "Trigger sync called");
		if (!ApplicationUtils.isInternetAvailable (context)) {
			sendError(ApplicationConstants.ERROR_INTERNET_UNAVAILABLE,
					ApplicationConstants.ERROR_MESSAGE_INTERNET_UNAVAILABLE);
			return;
		}

		if (startSyncService () && startSyncRequestService ()) {
			if (pluginParserListener!=null) {
				pluginParserListener.successCallback ();
			}

		} else {
			sendError(ApplicationConstants.ERROR_TRIGGER_SYNC_FAILED,
					ApplicationConstants.ERROR_MESSAGE_TRIGGER_SYNC_FAILED);
			return;
		}

	}


}
