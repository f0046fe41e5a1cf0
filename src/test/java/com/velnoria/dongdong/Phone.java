package com.velnoria.dongdong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.tencent.bugly.beta.Beta;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The phone's part in the tests: installed apps, the launcher, and what reached the engine stand-in. */
class Phone {
    /**
     * The app's signing certificate as hex. open() sets it on the app's own package, and
     * launcherOpensTheDrawingOnTheEngine expects it to reach the engine as nativeCheckSign(...).
     */
    static final String SIGNATURE = "308201dd30820146020101";
    /** WeChat's signing certificate, which the WeChat SDK checks before it talks to WeChat. */
    static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    static {
        // Robolectric's process has no /proc entry, so Bugly names it by its pid, 0; it is the app's main process.
        Beta.initProcessName = "0";
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the launcher icon: SplashActivity, then the Mysdraw it starts, returned resumed. */
    static ActivityController<Mysdraw> launch() throws Exception {
        // setup() runs the splash through create, start and resume, so the Mysdraw intent it
        // starts is already queued.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // getNextStartedActivity removes the intent from the splash's queue, so a later started()
        // will not return it.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // The splash is torn down before Mysdraw is built, so Mysdraw is the only live activity.
        splash.pause().stop().destroy();
        return open(next);
    }

    /** Starts Mysdraw with this intent, the app signed as on a phone. */
    static ActivityController<Mysdraw> open(Intent intent) throws Exception {
        // Each test is a new process with new app folders; the provider's roots are cached in a static.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it must be made accessible before it can be cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // External storage reads as mounted in every test that opens Mysdraw.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's record of the app's own package, so the app finds SIGNATURE when it asks
        // the package manager for its own signatures.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature(SIGNATURE)};
        // setup() runs create, start, postCreate and resume, and the controller comes back with
        // Mysdraw resumed.
        return Robolectric.buildActivity(Mysdraw.class, intent).setup();
    }

    /**
     * A package with only a name. That is enough for checks that only ask whether getPackageInfo
     * finds it, as Tencent.isQQInstalled does.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** WeChat as it is installed: its signature, and the pay entry it declares. */
    static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE)};
        // The meta-data Bundle hangs off applicationInfo, so it must exist before the pay entry
        // can be declared.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.Entry");
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * The next activity the app started, or null when there is none. Each call takes the intent it
     * returns off the queue.
     */
    static Intent started() {
        // Starts posted to the main looper are run first, so they are in the queue.
        ShadowLooper.idleMainLooper();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** What reached the engine, once its thread and the main thread ran what was queued so far. */
    static List<String> engine() throws InterruptedException {
        // This runs main-thread work first, which may queue more work for the engine thread.
        ShadowLooper.idleMainLooper();
        CountDownLatch latch = new CountDownLatch(1);
        // The countdown is queued behind what the engine thread already holds, so when it fires,
        // that earlier work has run.
        Cocos2dxActivity.gAppActivity.runOnGLThread(latch::countDown);
        // A stalled engine thread fails the test after 5 s rather than hanging it.
        assertTrue("the engine thread stalled", latch.await(5, TimeUnit.SECONDS));
        // Engine work may have posted back to the main thread, so the main looper is run again.
        ShadowLooper.idleMainLooper();
        return lines();
    }

    /** What reached the engine so far. */
    static List<String> lines() {
        List<String> lines = new ArrayList<>();
        // Engine lines are log entries under the tag "engine", kept in log order. The list is
        // empty when none were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Whether the condition holds within 5 s, for work done on other threads. */
    static boolean eventually(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so one that already holds returns at once.
        // Otherwise it gets 100 tries, 50 ms apart, which is 5 s of sleep plus the time the checks
        // take.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The answer comes from one more check after the loop, so the condition runs once more
        // even when it already held.
        return condition.call();
    }

    /** Whether the line reaches the engine within 5 s. */
    static boolean got(String line) throws Exception {
        // Each check calls engine(), which can itself wait up to 5 s on the engine thread, so the
        // whole wait can run past 5 s.
        return eventually(() -> engine().contains(line));
    }
}
