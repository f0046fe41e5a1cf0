/*
 * Checks two ways the app starts: the launcher path ends with Mysdraw resumed on a Cocos2dx GL
 * view that the engine has set up, and a Mysdraw created while the app status is 0 hands off to
 * ProcessPhoenix so that the app restarts through SplashActivity.
 */
package com.velnoria.dongdong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.jakewharton.processphoenix.PhoenixActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheDrawingOnTheEngine() throws Exception {
        Mysdraw mysdraw = Phone.launch().get();
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(mysdraw));
        ViewGroup content = mysdraw.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Phone.engine drains the main looper and the GL thread before it reads the "engine" log
        // lines, so calls queued during setup are counted.
        List<String> engine = Phone.engine();
        assertTrue(engine.contains("SDLAudioManager.nativeSetupJNI()"));
        // The expected signature is the one Phone.open puts on the package.
        assertTrue(engine.contains("nativeCheckSign(" + Phone.SIGNATURE + ")"));
    }

    @Test
    public void drawingRestoredBeforeStartUpIsRebornThroughSplash() {
        AppStatusManager.getInstance().setAppStatus(0);
        // Only onCreate runs here, which is enough for Mysdraw to fire the restart intent.
        Mysdraw mysdraw = Robolectric.buildActivity(Mysdraw.class).create().get();
        Intent phoenix = shadowOf(mysdraw).getNextStartedActivity();
        assertEquals(PhoenixActivity.class.getName(), phoenix.getComponent().getClassName());
        // The first restart intent ProcessPhoenix carries decides which activity the restarted
        // process opens.
        Intent rebirth = phoenix.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(SplashActivity.class.getName(), rebirth.getComponent().getClassName());
    }
}
