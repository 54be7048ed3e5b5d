/*
 * Base for network communication models. It holds a progress listener and a NetworkCommunicator
 * per instance, plus a context and a loading dialog that are static and so shared by all
 * subclasses. startLoadingAnimation shows a cancelable progress dialog, and cancelLoadingAnimation
 * dismisses it. Cancelling that dialog clears the listener and cancels the running communicator.
 * Both dialog calls do nothing while isNetworkAnimationRequired is false.
 */
package com.syrelio.application_location_manager.network.base_network_communicators;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.syrelio.application_location_manager.network.NetworkCommunicator;

public abstract class BaseCommunicationModel {

	protected BaseNetworkProcessListener baseNetworkProcessListener;
	protected static Context context;
	/**
	 * Static, so it holds only the most recently shown dialog across all instances, and any
	 * instance's cancelLoadingAnimation dismisses that one.
	 */
	private static Dialog loadingDialog;
	protected NetworkCommunicator networkCommunicator;
	private boolean isNetworkAnimationRequired = true;

	public abstract void initialize();

	/**
	 * The flag is checked at dismiss time. If it is switched off after a dialog was shown, that
	 * dialog stays on screen.
	 */
	public void cancelLoadingAnimation() {
		if (loadingDialog != null)
			if (isNetworkAnimationRequired)
				loadingDialog.dismiss();
	}

	public BaseNetworkProcessListener getBaseNetworkProcessListener() {
		return baseNetworkProcessListener;
	}

	public Context getContext() {
		return context;
	}

	public NetworkCommunicator getNetworkCommunicator() {
		return networkCommunicator;
	}

	public boolean isNetworkAnimationRequired() {
		return isNetworkAnimationRequired;
	}

	public void setBaseNetworkProcessListener(BaseNetworkProcessListener baseNetworkProcessListener) {
		this.baseNetworkProcessListener = baseNetworkProcessListener;
	}


	public void setNetworkAnimationRequired(boolean isNetworkAnimationRequired) {
		this.isNetworkAnimationRequired = isNetworkAnimationRequired;
	}

	public void startLoadingAnimation(String msg) {
		if (isNetworkAnimationRequired) {
			final ProgressDialog dialog = new ProgressDialog(context);
			loadingDialog = dialog;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage(msg);
			dialog.setCancelable(true);
			// The back key can still cancel and reach onCancel, but taps outside the dialog
			// cannot.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialogInterface) {
					// Drop the listener and stop the running request when the user cancels
					if (networkCommunicator != null) {
						baseNetworkProcessListener = null;
						networkCommunicator.cancel(true);
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
