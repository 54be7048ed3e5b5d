package com.syrelio.application_location_manager.fused_location_components.listener;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Listener relating to the Google API Play Service connection
 */
public interface PlayServiceConnectionListener extends GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

}
