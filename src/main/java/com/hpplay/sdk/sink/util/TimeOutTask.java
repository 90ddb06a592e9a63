/*
 * Base Runnable carrying the TimeOutCheckBean that a timeout check acts on.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.bean.TimeOutCheckBean;

abstract class TimeOutTask implements Runnable {
    public TimeOutCheckBean outCheckBean;
}
