/*
 * Holds a payment's type code, voucher URL string and state, all fixed at construction and read
 * only through getters. The TYPE_ constants list the known type codes, and PAYMENT_OK and
 * PAYMENT_KO give the approved and rejected result codes.
 */
package com.normezo.rentit.data;

public class Payment {
	public static final String TYPE_RI = "RI";
	public static final String TYPE_EC = "EC";
	public static final String TYPE_CT = "CT";

	/**
	 * Payment Result - Approved
	 */
	public static final String PAYMENT_OK = "OK";
	/**
	 * Payment Result - Rejected
	 */
	public static final String PAYMENT_KO = "KO";

	private String type;
	private String voucherUrl;
	private String state;

	public String getType() {
		return type;
	}

	public String getVoucherUrl() {
		return voucherUrl;
	}

	public String getState() {
		return state;
	}

	public Payment(String type, String voucherUrl, String state) {
		super();
		this.type = type;
		this.voucherUrl = voucherUrl;
		this.state = state;
	}
}
