package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

/**
 * Stand-in for the Doodle Mobile game center SDK's billing: a message to the billing handler buys
 * the Goods at index msg.what. Every purchase is unpaid unless a test calls setPurchasesPaid; a paid
 * one goes to Platform's consume listener, and once consumed, to that Goods. Logged with tag "Store".
 */
public class Store {
	public static final int REQUEST_CODE = 10001;

	private final Goods[] goods;
	private final Handler billingHandler;
	private IabHelper helper;
	private boolean purchasesPaid;

	public Store(String base64EncodedPublicKey, Goods... goods) {
		this.goods = goods;
		billingHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				purchase(goods[msg.what]);
			}
		};
	}

	/** For tests only: makes the purchases that follow paid. */
	public void setPurchasesPaid(boolean paid) {
		purchasesPaid = paid;
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	public void onCreate(Activity activity) {
		helper = new IabHelper();
	}

	public void onDestroy() {
		helper = null;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == REQUEST_CODE;
	}

	private void purchase(final Goods item) {
		Log.i("Store", "purchase " + item.getSku() + (helper == null ? ": billing not set up"
				: purchasesPaid ? ": paid" : ": unpaid"));
		if (helper == null || !purchasesPaid) {
			return;
		}
		Platform.getInAppBillingStartConsumeListener().onInAppBillingStartConsume(helper,
				new Purchase(item.getSku()), new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase) {
						item.onPurchaseSuccess(purchase);
					}
				});
	}
}
