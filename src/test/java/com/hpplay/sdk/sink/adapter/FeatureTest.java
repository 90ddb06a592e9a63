package com.hpplay.sdk.sink.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.hpplay.common.utils.ClientTypeUtil;
import com.hpplay.sdk.sink.Sender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest {

    @Test
    public void onlyTvWithTclClientTypeIsTcl() {
        Sender.startReceiver("Room 8808");
        assertFalse(Feature.isTCLDevice(Sender.app())); // no TCL maker, model nor client type
        // a TCL TV gives its client type as the device model of its device token
        ShadowContentResolver.registerProviderInternal("com.tcl.xian.StartandroidService.MyContentProvider", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"devicemodel"});
                cursor.addRow(new Object[]{"TCL-CN-MS848C-P5"});
                return cursor;
            }

            @Override
            public boolean onCreate() {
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
}
