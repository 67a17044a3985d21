/*
 * Callbacks that receive the audio Uri when playback starts, pauses or stops.
 */
package com.zentaria.common.utils.audio;

import android.net.Uri;

public interface IAudioPlayListener {
	public void onPlayStart(Uri uri);

	public void onPlayPause(Uri uri);

	public void onPlayStop(Uri uri);
}
