package com.hpplay.sdk.sink.conference;

/**
 * Set by the app and handed, through ConferenceClientApi.ConferenceConfig, to the conference
 * client that ConferenceLoader loads; the client calls it back.
 */
public interface IConferenceCallback {
}
