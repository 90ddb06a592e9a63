// Stand-in for RePlugin's plug-in activity base (see com.qihoo360.replugin.RePlugin): plug-ins run in the host
// here, so it is a plain Activity.
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public abstract class PluginActivity extends Activity {
}
