package com.ixravan.yundlan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravan.yundlan.constant.Api;
import com.ixravan.yundlan.constant.ConstantValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.servers.HeartBeatServer;
import stubs.servers.SdkAuthServer;
import stubs.servers.VerifyServer;

/**
 * The program's start under Robolectric: `mvn -B test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Runs the stand-in servers on this machine (Api.BASE_IP, system property yundlan.host; the SDK's auth server on
 * yundlan.cloud.host, which pom.xml sets to this machine), lets Robolectric create
 * MyApp, starts the manifest's launcher activity as a launcher would, follows each activity it starts and prints
 * each screen (activity and visible texts) as it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        VerifyServer verify = new VerifyServer(Api.BASE_IP, URI.create(Api.BASE_URL).getPort());
        HeartBeatServer heartBeat = new HeartBeatServer(Api.BASE_IP, 1238);
        SdkAuthServer auth = new SdkAuthServer(System.getProperty("yundlan.cloud.host"), 80, Map.of(ConstantValue.APP_ID,
                ConstantValue.APP_SECRET, ConstantValue.APP_ID2, ConstantValue.APP_SECRET2));
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("== application " + app.getClass().getName() + ", servers on " + Api.BASE_IP);
            // what the system does: a sticky broadcast of the network state
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(app, launcher.activityInfo.name);
            Activity current = start(launch);
            String shown = "";
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 8000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    if (current.isFinishing()) {
                        System.out.println("   (" + current.getClass().getSimpleName() + " finished)");
                    }
                    current = start(next);
                    shown = "";
                }
                String screen = describe(current);
                if (!screen.equals(shown)) {
                    System.out.println(screen);
                    shown = screen;
                    quietSince = System.currentTimeMillis();
                }
            }
            System.out.println("== verify requests received: " + verify.requests.size()
                    + ", SDK auth requests received: " + auth.requests.size());
        } finally {
            verify.stop();
            heartBeat.close();
            auth.stop();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return "== screen " + activity.getClass().getName() + "\n   " + String.join("\n   ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
