package com.hpplay.sdk.sink.api;

/**
 * App权益更新监听
 */
public interface IAppRightsUpdateListener {

    /**
     *
     * @param rights 权益bean
     */
    void onUpdateAppRights(AppRightsBean rights);
}
