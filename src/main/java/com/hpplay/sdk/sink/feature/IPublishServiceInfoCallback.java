/*
 * Single callback receiving an updated PublishServiceBean of code and name.
 */
package com.hpplay.sdk.sink.feature;

public interface IPublishServiceInfoCallback {
    void onServiceUpdate(PublishServiceBean bean);
}
