package com.ixravan.yundlan;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import com.ixravan.yundlan.bean.ProjectionScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZzExploreTest {
    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        ProjectionScreen data = new ProjectionScreen();
        data.sn = "SN-1"; data.name = "Room 8808"; data.wifi_name = "Hotel"; data.wifi_password = "12345678";
        data.screen_type = 3; data.auth_type = 1; data.expiration_time = 300;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StepProjectionScreenActivity.class).putExtra("mode", 2).putExtra("dataBean", data);
        Robolectric.buildActivity(StepProjectionScreenActivity.class, intent).setup();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(20); }
        System.out.println("==== DONE");
    }
}
