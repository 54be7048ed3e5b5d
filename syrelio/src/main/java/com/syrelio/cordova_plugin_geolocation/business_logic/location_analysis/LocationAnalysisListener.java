/*
 * Receives the outcome of one AnalyseLocations check through the matching method.
 */
package com.syrelio.cordova_plugin_geolocation.business_logic.location_analysis;

public interface LocationAnalysisListener {

    void requireRestart(boolean canRestart);

    void offline(boolean isOffline);

}
