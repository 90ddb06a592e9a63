/*
 * Plugin activity whose creation only runs the base class, adding nothing else.
 */
package com.ixravan.yundlan;

import android.os.Bundle;

import com.qihoo360.replugin.loader.a.PluginActivity;

public class TestActivity extends PluginActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
