/*
 * Exposes pen-input hooks that report no support and ignore their arguments. getEstimateEvent
 * returns a Data at the origin with press left at -1.
 */
package org.utils;

import android.view.MotionEvent;

public class PenUtil {

	public static void touchUp() {

	}

	public static boolean isSupport() {
		return false;
	}

	public static void setRefreshRate(float refreshRate) {
	}

	public static class Data {
		public float x;
		public float y;
		public float press = -1;
	}

	public static Data getEstimateEvent(MotionEvent event) {
		Data data = new Data();
		return data;
	}
}
