package com.galvinex.solat.component;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Process-wide singleton around one MediaPlayer. currentPlaying holds the URL most recently passed
 * to play, or "" after stop or at start.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private MediaPlayer player;
    private String currentPlaying = "";
    private static AudioPlayer instance;

    private AudioPlayer() {
        player = new MediaPlayer();
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Compares against the last requested URL, not the player state, so this is true while the
     * track is still loading.
     */
    public boolean isPlaying(String url) {
        return currentPlaying.equals(url);
    }

    public boolean isAudioPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Toggle: tapping the URL already requested stops it and returns false. Any other URL starts
     * it and returns true.
     */
    public boolean onClick(final String url, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        if (isPlaying(url)) {
            Log.d(TAG, "onClick: stop");
            stop();
            return false;
        } else {
            Log.d(TAG, "onClick: play");
            play(url, completionListener, bufferingUpdateListener);
            return true;
        }
    }

    public void play(final String url, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        player.setOnCompletionListener(completionListener);
        player.setOnBufferingUpdateListener(bufferingUpdateListener);

        if (player.isPlaying()) {
            stop();
        }
        // A null url is stored as "", so currentPlaying itself is never null.
        currentPlaying = url == null ? "" : url;
        Log.d(TAG, "play: " + url);
        // prepare() blocks, so load and start off the calling thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // reset() returns the player to idle, which lets setDataSource accept a new
                    // source after an earlier track.
                    player.reset();
                    player.setDataSource(url);
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    private void stop() {
        if (player != null) {
            player.stop();
        }
        currentPlaying = "";
    }

    public void destroy() {
        if (player != null) {
            player.stop();
            player.release();
        }
        // Clearing instance makes the next getInstance build a new player rather than hand back
        // the released one.
        instance = null;
    }
}
