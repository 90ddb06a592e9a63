/*
 * Handles the reply to a short-link request and passes a URL for the QR code to the session's
 * qrListener. A cancelled request or a missing listener ends handling with only a log line. Status
 * 200 with a non-empty short URL delivers that short URL. Status 401 or 410 triggers
 * re-authentication and delivers nothing. Any other outcome, including an empty result, delivers
 * the long URL. Each delivery is followed by a CreateUtils.ignore call whose arguments differ by
 * outcome.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.ShortUrlBean;
import com.hpplay.sdk.sink.cloud.AuthSdkManager;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/*
 *   短链接处理监听器
 */
final class QrRequestListener implements AsyncHttpRequestListener {

    final Session session;
    final HttpRequestBuilder responseParser;
    final String longUrl;

    QrRequestListener(Session session, HttpRequestBuilder responseParser, String longUrl) {
        this.session = session;
        this.responseParser = responseParser;
        this.longUrl = longUrl;
    }

    @Override
    public void onRequestResult(final AsyncHttpParameter parameter) {
        SinkLog.debug("CreateUtils", "notifyQRReady onRequestResult:" + parameter.out);
        // resultType 2 is logged as a cancel, and no URL reaches the listener.
        if (parameter.out.resultType == 2) {
            SinkLog.w("CreateUtils", "notifyQRReady cancel request");
            return;
        }

        if (session.qrListener == null) {
            SinkLog.i("CreateUtils", "notifyQRReady qrListener is null");
            return;
        }

        ShortUrlBean shortUrlBean = null;
        if (parameter.out.result != null) {
            // The raw output goes through responseParser before JSON mapping. A null result leaves
            // the bean null, which leads to the long-URL path.
            shortUrlBean = JsonWrapper.fromJson(responseParser.parseResult(parameter.out), ShortUrlBean.class);
        }
        if (shortUrlBean == null || shortUrlBean.status != 200 || shortUrlBean.data == null
                || TextUtils.isEmpty(shortUrlBean.data.shorturl)) {
            // On these auth statuses the listener receives no URL for this request.
            if (shortUrlBean != null && (shortUrlBean.status == 401 || shortUrlBean.status == 410)) {
                AuthSdkManager.getInstance().retryAuth();
            } else {
                // 显示长链接
                SinkLog.i("CreateUtils", "notifyQRReady callback longUrl to caller");
                session.qrListener.onQRReady(longUrl);
                CreateUtils.ignore("0", "100106008");
            }
        } else {
            SinkLog.i("CreateUtils", "notifyQRReady callback shortUrl to caller");
            // 拿到短链接显示短链接的二维码
            session.qrListener.onQRReady(shortUrlBean.data.shorturl);
            CreateUtils.ignore("1", "0");
        }
    }
}
