package com.hpplay.sdk.sink.business.view;

/**
 * 用于定义用户选择行为监听器
 */
public interface ChooseListener {
    /**
     * 点击时调用
     */
    void onChoose(int type);
}
