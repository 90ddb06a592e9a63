/*
 * Checks AppVerifyUtil's offline cache: data saved with an expiration_date, what getVerifyData and
 * getStartImg give back, and how checkCacheIsTimeout counts the saved time down against the shadow
 * system clock.
 */
package com.ixravan.yundlan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.ixravan.yundlan.bean.ProjectionScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppVerifyUtilTest {

    @Test
    public void expiredOfflineCacheGivesNothing() {
        // Starts empty so that no cache saved by another test counts.
        SPUtils.getInstance().clear();
        ProjectionScreen data = new ProjectionScreen();
        data.start_image = "http://127.0.0.1/start.png";
        data.expiration_date = 60;
        AppVerifyUtil.saveVerifyData(data);
        // With expiration_date 60, getVerifyData gives null while getStartImg still gives the
        // image.
        assertNull(AppVerifyUtil.getVerifyData());
        assertEquals("http://127.0.0.1/start.png", AppVerifyUtil.getStartImg());

        // the service's minute check counts the time down and drops the entry once it is used up
        data.expiration_date = 100;
        AppVerifyUtil.saveVerifyData(data);
        // With 100 s saved, the check is not timed out after 50 s; after another 50 s it is, and
        // the start image is gone too.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        assertFalse(AppVerifyUtil.checkCacheIsTimeout());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        assertTrue(AppVerifyUtil.checkCacheIsTimeout());
        assertNull(AppVerifyUtil.getStartImg());
    }
}
