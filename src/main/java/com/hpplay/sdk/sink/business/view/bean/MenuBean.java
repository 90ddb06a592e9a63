/*
 * Plain data holder for one menu entry: type, icon, title and tip, plus lists of shown strings,
 * values and DramaInfo.UrlBean arrays.
 */
package com.hpplay.sdk.sink.business.view.bean;

import com.hpplay.sdk.sink.protocol.DramaInfo;

import java.util.List;

public class MenuBean {
    public int menuType;
    public String icon;
    public String title;
    public String tip;
    public List<String> mShowArr;
    public List<String> mValueArr;
    public List<DramaInfo.UrlBean[]> mUrlArr;
}
