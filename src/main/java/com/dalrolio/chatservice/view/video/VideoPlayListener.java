package com.dalrolio.chatservice.view.video;

/**
 * Playback events of the video views.
 */
public interface VideoPlayListener {

    void onPlayPrepared();

    void onPlayStart();

    void onPlayStop();

    void onPlayComplete();

    void onPlayError();
}
