/*
 * Unlike Google's sample IabHelper, startSetup reports OK without binding to Play's billing
 * service. handleActivityResult also returns false even for its own request code, which the sample
 * handles and returns true for.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Google Play's in-app billing service, which does not run here. It answers unpaid:
 * a purchase flow is paid only after a test's own call to {@link #setPaid(String)}.
 */
public class IabHelper {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
	private static final Set<String> paidSkus = new HashSet<String>();
	private static final List<Purchase> owned = new ArrayList<Purchase>();

	public static class Purchase {
		public final String sku;
		public final String developerPayload;
		public final String token = UUID.randomUUID().toString();

		Purchase(String sku, String developerPayload) {
			this.sku = sku;
			this.developerPayload = developerPayload;
		}
	}

	public interface Listener {
		void onResult(int response, Purchase purchase);
	}

	/** For tests only: the next purchase flow of this sku is paid */
	public static void setPaid(String sku) {
		paidSkus.add(sku);
	}

	public IabHelper(Context context, String publicKey) {
	}

	public void startSetup(Listener listener) {
		listener.onResult(RESULT_OK, null);
	}

	/** Answers at once: there is no Play screen to pay on */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, String payload, Listener listener) {
		if (!paidSkus.remove(sku)) {
			listener.onResult(RESULT_USER_CANCELED, null);
			return;
		}
		Purchase purchase = new Purchase(sku, payload);
		owned.add(purchase);
		listener.onResult(RESULT_OK, purchase);
	}

	/** The purchases that are owned and not consumed yet */
	public List<Purchase> queryPurchases() {
		return new ArrayList<Purchase>(owned);
	}

	public void consume(Purchase purchase, Listener listener) {
		listener.onResult(owned.remove(purchase) ? RESULT_OK : RESULT_ITEM_NOT_OWNED, purchase);
	}

	/** No Play screen was started, so no activity result is this helper's */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
