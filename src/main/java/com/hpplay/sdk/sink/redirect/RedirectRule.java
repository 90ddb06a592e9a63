/*
 * One redirect rule: url substrings to match, and the target app with its minimum version.
 */
package com.hpplay.sdk.sink.redirect;

import java.util.List;

public class RedirectRule {
    public List<String> domainList;
    public List<String> flagList;
    public int appFlagID;
    public String appPackage;
    public long versionCode;
}
