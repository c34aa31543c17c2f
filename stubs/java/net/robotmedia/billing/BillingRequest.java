/*
 * Stand-in for robotmedia's Android Billing Library (net.robotmedia.billing), which no registry
 * serves and which needs the Market app. Holds the one response code the stand-in gives.
 */
package net.robotmedia.billing;

public class BillingRequest {

	public enum ResponseCode {
		RESULT_BILLING_UNAVAILABLE
	}
}
