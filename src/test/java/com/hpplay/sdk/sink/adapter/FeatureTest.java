/*
 * Two Robolectric checks of device-facing helpers. The first shows that the maker check is false
 * on the emulated device. It then shows that the client type comes from a content provider's
 * devicemodel column once that provider is registered. The second runs a command with large output
 * on both streams through two shell helpers and needs both to finish with 0.
 */
package com.hpplay.sdk.sink.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.hpplay.common.utils.ClientTypeUtil;
import com.hpplay.sdk.sink.Sender;
import com.hpplay.sdk.sink.util.shell.ShellCmd;
import com.hpplay.sdk.sink.util.shell.ShellExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest {

    @Test
    public void onlyTvWithTclClientTypeIsTcl() {
        Sender.startReceiver("Room 8808");
        // This check runs before any provider is registered, so it sees the device with no model
        // provider at all.
        assertFalse(Feature.isTCLDevice(Sender.app())); // no TCL maker, model nor client type
        // a TCL TV gives its client type as the device model of its device token
        ShadowContentResolver.registerProviderInternal("com.tcl.xian.StartandroidService.MyContentProvider", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // One column named devicemodel and one row; the assertion at the end expects
                // getClientType to return exactly this row's value.
                MatrixCursor cursor = new MatrixCursor(new String[]{"devicemodel"});
                cursor.addRow(new Object[]{"TCL-CN-MS848C-P5"});
                return cursor;
            }

            @Override
            public boolean onCreate() {
                // Returning true reports the provider as loaded; the other overrides are required
                // abstract methods that the test never exercises.
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        assertEquals("TCL-CN-MS848C-P5", ClientTypeUtil.getClientType(Sender.app()));
    }

    @Test
    public void shellCommandWithLongOutputEnds() throws Exception {
        // 200,000 bytes on stdout and on stderr, more than a pipe holds (the root shell is this machine's su)
        String command = "head -c 200000 /dev/zero; head -c 200000 /dev/zero >&2";
        // Both helpers run one after the other on a separate thread, so the test can bound the
        // wait. If a helper blocks on a full pipe, get throws TimeoutException and the test fails
        // instead of hanging.
        FutureTask<int[]> run = new FutureTask<>(() ->
                new int[]{ShellCmd.shellExecute(command), ShellExecutor.execute(command)});
        new Thread(run).start();
        // Each helper's return value must be 0, in call order: shellExecute first, then execute.
        assertArrayEquals(new int[]{0, 0}, run.get(60, TimeUnit.SECONDS));
    }
}
