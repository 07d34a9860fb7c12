/*
 * Compound audio control with a play/pause button, a seekbar and a status line around one
 * MediaPlayer. load releases any previous player and prepares a new one asynchronously, and the
 * button only becomes usable once preparation finishes. While playing, a self-rescheduling
 * runnable refreshes the seekbar and the remaining time every 150 ms, and releasing the seekbar
 * seeks to its position.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.util.Log;

public class AudioPlayer extends RelativeLayout implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "AudioPlayer";

	private SeekBar seekbar;
	private ImageButton btnPlay;
	private MediaPlayer mp = null;
	private Handler handler = new Handler();
	
	public AudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.audio_player, this, true);
		seekbar = (SeekBar) findViewById(R.id.progress);
		seekbar.setOnSeekBarChangeListener(this);
		btnPlay = (ImageButton) findViewById(R.id.button_playpause);
		btnPlay.setOnClickListener(onPlayPauseClick);
		
		// Starts in the idle state, with the play button disabled until a loaded source reports
		// prepared.
		stop();
	}

	public void load(String path, String mediaTitle) {
		Log.d(TAG, "Loading: " +path);
		// Any previous player is released first, so each load owns a fresh MediaPlayer.
		stop();
		setTextStatus("Loading");
		try {
			mp = new MediaPlayer();
			mp.setDataSource(path);
			
			mp.setOnCompletionListener(this);
			mp.setOnPreparedListener(this);
			mp.setOnBufferingUpdateListener(this);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Preparation runs asynchronously, and onPrepared later enables the play button.
			mp.prepareAsync();
		} catch (Exception e) {
			Log.e("Mediaplayer error: " + e.getMessage());
			setTextStatus("Error: " + e.getMessage());
		}
	}
	
	private void pause()
	{
		// Only a started player can pause: one still preparing, prepared or failed is left as it is.
		if(mp!=null && mp.isPlaying())
			mp.pause();
		btnPlay.setImageResource(R.drawable.ico_play);
		setTextStatus(getResources().getString(R.string.audio_paused));
		seekbar.setEnabled(false);
	}

	public void stop(){
		// Pausing first makes isPlaying false, so the position runnable stops rescheduling itself
		// before the player is released.
		pause();
		if(mp!=null){
			mp.release();
			mp=null;
		}
		btnPlay.setEnabled(false);
		btnPlay.setImageResource(R.drawable.ico_play);
		setTextStatus("");
		seekbar.setProgress(0);
	}
	
	private void play() {
		if(mp!=null)
			mp.start();
		// Posting the runnable starts the position updates, which continue only while the player
		// is playing.
		handler.post(runnable);
		seekbar.setEnabled(true);
	}

	public void setTextStatus(String status){
		((TextView) findViewById(R.id.text)).setText(status);
	}
	
	OnClickListener onPlayPauseClick = new OnClickListener() {
		public void onClick(View v) {
			if (mp.isPlaying()) {
				pause();
			} else {
				btnPlay.setImageResource(R.drawable.ico_pausa);
				play();
			}
		}
	};

	OnClickListener onStopClick = new OnClickListener() {
		public void onClick(View v) {
			stop();
		}
	};
	
	final Runnable runnable = new Runnable() {
		public void run() {
			if (mp != null){
				if(mp.isPlaying()){
					try {
						// Positions are kept in whole seconds: at 95,400 ms into a 200,000 ms
						// track the bar max is 200, progress is 95 and the status shows 1:45
						// remaining.
						int currentPos_secs = mp.getCurrentPosition() / 1000;
						int duration_secs = mp.getDuration() / 1000;
				
						seekbar.setMax(duration_secs);
						seekbar.setProgress(currentPos_secs);
						setTextStatus(secondsToString(duration_secs-currentPos_secs));
					
					}
					catch (Exception e) {
						Log.e(TAG,"Error setting AV seek bar: " + e.getMessage());		
					}
					// Rescheduling happens only inside the playing branch, so the loop ends by
					// itself once playback pauses, completes or the player is released.
					handler.postDelayed(runnable, 150);
				}
			}
		}
	};
	
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
		// At 100 percent the status is left alone, so the remaining-time text takes over.
		if (percent < 100) {
			Log.d(TAG, "Buffering: " + percent + "%");
			setTextStatus(getResources().getString(R.string.audio_buffering) + percent + "%");
		}
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d(TAG, "Mediaplayer onCompletion called");
		btnPlay.setImageResource(R.drawable.ico_play);
	}

	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.d(TAG, "Mediaplayer onPrepared called");
		setTextStatus(getResources().getString(R.string.audio_paused));
		btnPlay.setEnabled(true);
	}

	public void onSeekComplete(MediaPlayer mediaPlayer) {
	}
	
	private static String secondsToString(int time) {
		// Minutes and zero-padded seconds, e.g. 125 becomes 2:05.
		return String.format("%d:%02d", time / 60, time % 60);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
    	Log.d(TAG,"Seekbar onStopTrackingTouch: " + seekBar.getProgress());		
		// Seekbar units are seconds, so progress is scaled to milliseconds; while paused the seek
		// is skipped.
		if(mp!=null && mp.isPlaying())
			mp.seekTo(seekBar.getProgress()*1000);
		
	}
}
