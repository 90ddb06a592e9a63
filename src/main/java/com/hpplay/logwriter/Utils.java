package com.hpplay.logwriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Utils {

    /** The current local time as a file name part, e.g. "2026-12-14_09-30-05". */
    static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }
}
