package org.dalvaria.IF;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app's launcher activity under Robolectric, prints the visible text of its screen
 * and writes a screenshot. Not a test (its name matches no surefire include); run it with
 *
 * <pre>mvn -q test -Dtest=AppLauncher [-Dlaunch.activity=org.dalvaria.IF.IF]
 *     [-Dlaunch.screenshot=target/screenshots/launch.png]</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's disks report no free space; give the cache some, as a device has.
        ShadowStatFs.registerStats(context.getCacheDir(), 100, 100, 100);
        Intent intent = launchIntent(context);
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + activityClass.getName());
        activity = followStartedActivities(activity);
        System.out.println("On top: " + activity.getClass().getName());
        for (String line : Screens.visibleText(activity)) {
            System.out.println("  " + line);
        }
        File png =
                Screens.screenshot(
                        activity,
                        new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png")));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * The game starts the chat module and, once it is up, opens the chat's screen: follow the
     * activities it starts (the stand-in servers answer on their own threads) and return the one
     * on top.
     */
    static Activity followStartedActivities(Activity activity) throws Exception {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> nextClass =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(nextClass, next).setup().get();
                i = 180;
            }
        }
        return activity;
    }

    private static Intent launchIntent(Context context) {
        String name = System.getProperty("launch.activity", "");
        if (!name.isEmpty()) {
            return new Intent().setClassName(context, name);
        }
        Intent main =
                new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no LAUNCHER activity in the manifest");
        }
        return main.setClassName(context, found.get(0).activityInfo.name);
    }
}
