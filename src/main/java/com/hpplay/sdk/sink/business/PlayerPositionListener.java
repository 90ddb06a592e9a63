package com.hpplay.sdk.sink.business;

public interface PlayerPositionListener {
    /**
     * 进度变更
     *
     * @param position
     */
    void onChangePosition(int position);
}
