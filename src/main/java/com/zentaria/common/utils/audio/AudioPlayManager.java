/*
 * Plays one audio Uri at a time through a single shared MediaPlayer. startPlay calls stop first,
 * so the previous listener hears onPlayStop before the new clip's listener is stored. Completion,
 * playback errors and setup failures all end in stop. stop releases the player, clears the playing
 * Uri and listener, and reports onPlayStop once.
 */
package com.zentaria.common.utils.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * One MediaPlayer for voice messages; starting another clip stops the one playing.
 */
public class AudioPlayManager {

    /**
     * Created lazily on the first getInstance call and shared by every caller after that.
     */
    public static AudioPlayManager instance;
    public MediaPlayer mediaPlayer;
    public Uri playingUri;
    public IAudioPlayListener playListener;

    public static AudioPlayManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayManager();
        }
        return instance;
    }

    public void startPlay(Context context, Uri uri, IAudioPlayListener listener) {
        stop();
        playingUri = uri;
        playListener = listener;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build());
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setOnCompletionListener(mp -> stop());
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stop();
                return true;
            });
            // prepare is synchronous, so start runs only once the source is ready; a bad source
            // throws here and lands in the catch.
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (playListener != null) {
                playListener.onPlayStart(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A setup failure still calls stop, so the listener gets onPlayStop even though
            // onPlayStart never ran.
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player never started, for example
                // after a failed prepare. Catching it lets release still run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The fields are cleared before the callback, so a listener that starts another clip from
        // onPlayStop sees no stale state and is not called a second time.
        Uri uri = playingUri;
        IAudioPlayListener listener = playListener;
        playingUri = null;
        playListener = null;
        if (listener != null) {
            listener.onPlayStop(uri);
        }
    }
}
