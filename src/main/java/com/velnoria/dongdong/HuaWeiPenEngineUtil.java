/*
 * Stub pen-engine hooks: isSupport always returns false, and init, notifyViewSizeChange and
 * processTouchEvent have empty bodies.
 */
package com.velnoria.dongdong;

import android.content.Context;
import android.view.MotionEvent;

public class HuaWeiPenEngineUtil {

    static private String TAG = "HuaWeiPenEngineUtil";

    static public boolean isSupport() {return false;}

    static public void init(Context context) {}

    /**
     * 通知View尺寸大小
     *
     * @param newX 新的宽度
     * @param newY 新的高度
     */
    static public void notifyViewSizeChange(int newX, int newY) {
    }

    static public void processTouchEvent(MotionEvent motionEvent) {
    }
}
