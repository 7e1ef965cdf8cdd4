package com.doodlemobile.gamecenter.billing.util;

import android.util.Log;

/**
 * Stand-in for the Doodle Mobile game center SDK's billing helper: consuming a purchase succeeds at once.
 */
public class IabHelper {
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Log.i("Store", "consume " + purchase.getSku());
		listener.onConsumeFinished(purchase);
	}
}
