/*
 * Stand-in for robotmedia's Android Billing Library (net.robotmedia.billing), which no registry
 * serves and which needs the Market app. Holds the purchase states a test may report through
 * BillingController.setPurchaseStateForTest.
 */
package net.robotmedia.billing.model;

public class Transaction {

	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED
	}
}
