/*
 * Handles the asynchronous HTTP reply to a short-URL request for a mini-program QR code and passes
 * exactly one URL, or none, to the session's mini-program QR listener. When the reply has a body,
 * the HttpEncrypt parser decodes it and JSON parsing turns it into a ShortUrlBean. A bean with
 * status 200 and a non-empty shorturl delivers that short URL; otherwise the long URL given at
 * construction is delivered. The listener is read from the session only when the result arrives.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.ShortUrlBean;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

final class MiniProgramQrRequestListener implements AsyncHttpRequestListener {

    final Session session;
    final HttpEncrypt responseParser;
    final String longUrl;

    MiniProgramQrRequestListener(Session session, HttpEncrypt responseParser, String longUrl) {
        this.session = session;
        this.responseParser = responseParser;
        this.longUrl = longUrl;
    }

    @Override
    public void onRequestResult(final AsyncHttpParameter parameter) {
        SinkLog.debug("CreateUtils", "notifyMiniProgramQRReady onRequestResult:" + parameter.out);
        // Cancelled requests (resultType 2) are dropped without notifying the listener.
        if (parameter.out.resultType == 2) {
            SinkLog.w("CreateUtils", "notifyMiniProgramQRReady cancel request");
            return;
        }

        // A missing listener ends handling before the body is decoded, so no URL, not even the
        // long one, is delivered.
        if (session.mMiniProgramQRListener == null) {
            SinkLog.i("CreateUtils", "notifyQRReady miniProgramQRListener is null");
            return;
        }

        ShortUrlBean shortUrlBean = null;
        // With no result the bean stays null, which leads to the long-URL callback below.
        if (parameter.out.result != null) {
            shortUrlBean = JsonWrapper.fromJson(responseParser.decode(parameter.out), ShortUrlBean.class);
        }
        // This follows the same rules as QrRequestListener: a 401 or 410 retries auth without a
        // callback, and other failures deliver the long URL. Unlike that class, it calls no
        // CreateUtils.ignore.
        if (shortUrlBean == null || shortUrlBean.status != 200 || shortUrlBean.data == null
                || TextUtils.isEmpty(shortUrlBean.data.shorturl)) {
            if (shortUrlBean != null && (shortUrlBean.status == 401 || shortUrlBean.status == 410)) {
                // For example, a 401 reply gets no callback even if it carries a shorturl, because
                // any status other than 200 counts as failure.
                AuthSDK.getInstance().authSDKByInvalidToken();
            } else {
                // 显示长链接
                SinkLog.i("CreateUtils", "notifyMiniProgramQRReady callback longUrl to caller");
                session.mMiniProgramQRListener.onMiniProgramQRReady(longUrl);
            }
        } else {
            // 拿到短链接显示短链接的二维码
            SinkLog.i("CreateUtils", "notifyMiniProgramQRReady callback shortUrl to caller");
            // Reached only when status is 200, data is non-null and shorturl is non-empty.
            session.mMiniProgramQRListener.onMiniProgramQRReady(shortUrlBean.data.shorturl);
        }
    }
}
