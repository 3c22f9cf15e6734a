// Stand-in for the YouTube Android Player API's YouTubePlayer (a host SDK that no registry serves):
// only the members that YTPlayer and PlayerListener use. The YouTube app hands in the player;
// here a test does.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, int timeMillis);
    void setPlayerStyle(PlayerStyle style);
    void setPlaybackEventListener(PlaybackEventListener listener);
    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
    void seekToMillis(int milliSeconds);
    boolean isPlaying();
    void play();
    void pause();
    int getCurrentTimeMillis();
    int getDurationMillis();
    void release();

    enum PlayerStyle { CHROMELESS }

    enum ErrorReason { INTERNAL_ERROR, UNKNOWN }

    interface PlaybackEventListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering(boolean isBuffering);
        void onSeekTo(int endPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();
        void onLoaded(String videoId);
        void onAdStarted();
        void onVideoStarted();
        void onVideoEnded();
        void onError(ErrorReason reason);
    }
}
