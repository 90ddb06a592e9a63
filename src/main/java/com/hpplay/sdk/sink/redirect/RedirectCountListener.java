/*
 * Turns the reply to the asynchronous redirect count request into one allow-or-block callback. The
 * constructor only stores its arguments. onRequestResult decodes the reply with the stored
 * HttpEncrypt, parses it as a RedirectCountBean, then checks the overLimit flag. When it blocks,
 * it reports through the RedirectManager singleton.
 */
package com.hpplay.sdk.sink.redirect;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpEncrypt;

/**
 * Turns the count reply into the callback. Type "1" means the server answered and "0" means it did
 * not.
 */
class RedirectCountListener implements AsyncHttpRequestListener {

    final RedirectManager manager;
    final HttpEncrypt encrypt;
    final OutParameters parameters;
    final RedirectConfigBean.RedirectAppInfo appInfo;
    /**
     * The callback may be null, and each call to it is guarded, so the listener then only logs and
     * reports.
     */
    final RedirectManager.RedirectCallback callback;

    RedirectCountListener(RedirectManager manager, HttpEncrypt httpEncrypt, OutParameters outParameters, RedirectConfigBean.RedirectAppInfo redirectAppInfo, RedirectManager.RedirectCallback redirectCallback) {
        this.manager = manager;
        this.encrypt = httpEncrypt;
        this.parameters = outParameters;
        this.appInfo = redirectAppInfo;
        this.callback = redirectCallback;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter object) {
        // Only resultType 0 is treated as a usable reply; any other value skips to the allow path
        // at the end.
        if (object.out.resultType == 0) {
            String result = encrypt.decode(object.out);
            SinkLog.i("RedirectManager", "requestRedirectCount,result:" + result);
            RedirectCountBean redirectCountBean = RedirectCountBean.parse(result);
            // A null bean or a bean without data also falls through, so an unparseable reply still
            // ends in onResult(true, "0").
            if (redirectCountBean != null && redirectCountBean.data != null) {
                // Any nonzero overLimit, such as 1 or -1, blocks; only exactly 0 allows.
                if (redirectCountBean.data.overLimit != 0) {
                    // Over the limit: reports event "2" with reason "7" and blocks the redirect.
                    RedirectManager.getInstance().reportRedirect("2", parameters, RedirectReport.buildInfo("2", "7", appInfo.apkId));
                    if (callback != null) {
                        callback.onResult(false, "1");
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(true, "1");
                    }
                }
                // Returning here stops the fallback below from firing a second callback after a
                // parsed reply.
                return;
            }
        }

        // A failed request or an unreadable reply allows the redirect rather than blocking it.
        if (callback != null) {
            callback.onResult(true, "0");
        }
    }
}
