package com.galvinex.solat.component;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton around one MediaPlayer. currentPlaying holds the URL most recently passed
 * to play, or "" after stop, at start or once that URL failed to load.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private MediaPlayer player;
    private volatile String currentPlaying = "";
    private static AudioPlayer instance;
    /**
     * The one thread that drives the player: loading, starting, stopping and releasing run on it
     * one after another, in the order they were asked for.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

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
        synchronized (this) {
            currentPlaying = url == null ? "" : url;
        }
        Log.d(TAG, "play: " + url);
        // prepare() blocks, so load and start on the worker thread, after what was asked before
        worker.execute(new Runnable() {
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
                    // Nothing plays, so the url no longer counts as playing, unless a later one
                    // has taken its place.
                    synchronized (AudioPlayer.this) {
                        if (currentPlaying.equals(url)) {
                            currentPlaying = "";
                        }
                    }
                }
            }
        });
    }

    private void stop() {
        if (player != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    player.stop();
                }
            });
        }
        currentPlaying = "";
    }

    public void destroy() {
        if (player != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    player.stop();
                    player.release();
                }
            });
        }
        // Clearing instance makes the next getInstance build a new player rather than hand back
        // the released one.
        instance = null;
    }
}
