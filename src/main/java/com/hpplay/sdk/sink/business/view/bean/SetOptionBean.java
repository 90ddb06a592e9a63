/*
 * Plain data holder for one settings option: its menu type, title and tip.
 */
package com.hpplay.sdk.sink.business.view.bean;

public class SetOptionBean {
    public int menuType;
    public String title;
    public String tip;
}
