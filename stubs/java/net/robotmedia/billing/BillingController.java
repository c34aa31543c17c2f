/*
 * Stand-in for robotmedia's Android Billing Library (net.robotmedia.billing), which no registry
 * serves and which needs the Market (Google Play) app to buy. It answers unpaid: billing and
 * subscriptions are not supported here, a purchase request is answered RESULT_BILLING_UNAVAILABLE,
 * and no transaction is ever restored.
 */
package net.robotmedia.billing;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import android.content.Context;

public final class BillingController {

	private static final List<AbstractBillingObserver> sObservers =
			new ArrayList<AbstractBillingObserver>();

	private BillingController() {
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		sObservers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		sObservers.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : sObservers) {
			observer.onBillingChecked(false);
		}
	}

	public static void checkSubscriptionSupported(Context context) {
		for (AbstractBillingObserver observer : sObservers) {
			observer.onSubscriptionChecked(false);
		}
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm,
			String developerPayload) {
		for (AbstractBillingObserver observer : sObservers) {
			observer.onRequestPurchaseResponse(itemId,
					BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		}
	}

	/** No purchase was ever made here, so there is nothing to restore. */
	public static void restoreTransactions(Context context) {
	}
}
