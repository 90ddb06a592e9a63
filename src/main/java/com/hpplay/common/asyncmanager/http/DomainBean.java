package com.hpplay.common.asyncmanager.http;

/**
 * A host and its backups: a request to domain1 that fails is sent again to domain2, then domain3.
 */
public class DomainBean {
    public String domain1;
    public String domain2;
    public String domain3;

    @Override
    public String toString() {
        return "DomainBean{domain1='" + domain1 + "', domain2='" + domain2 + "', domain3='" + domain3 + "'}";
    }
}
