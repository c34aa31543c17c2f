/*
 * Stand-in for robotmedia's Android Billing Library (net.robotmedia.billing), which no registry
 * serves and which needs the Market app. The observer a BillingController answers; transactions are
 * never restored here.
 */
package net.robotmedia.billing.helper;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;
import android.app.Activity;

public abstract class AbstractBillingObserver {

	public AbstractBillingObserver(Activity activity) {
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onSubscriptionChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response);

	public boolean isTransactionsRestored() {
		return false;
	}
}
