/*
 * Offers a face key-point lookup for a bitmap that always returns null.
 */
package org.utils;

import android.graphics.Bitmap;

public class HuaWeiAIUtil {
	
	public static float[] getFaceKeyPoints(Bitmap bitmap) {
		return null;
	}
}
