/*
 * Declares static purchase-related entry points whose bodies do nothing.
 */
package org.utils;

import android.content.Intent;

public class IAPUtil {

	public static void requestPurchasedData() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void getProductInfo() {
	}

	public static void pay() {
	}
}
