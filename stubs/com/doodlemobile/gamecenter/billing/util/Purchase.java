package com.doodlemobile.gamecenter.billing.util;

/**
 * Stand-in for the Doodle Mobile game center SDK: a purchase of one product.
 */
public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
