/*
 * Provides a slide-down music player panel that shows the current song title, elapsed and total
 * time, a progress bar, a play/pause icon and a loading spinner. The host must call setButton with
 * the separate player button before animateOpen, animateClose or setButtonEnabled, since those
 * animate it. Opening slides the button up out of view and the panel down into view; closing
 * reverses this, and when the button finishes dropping in it starts a pulsing fade if the button
 * is enabled. Enabled state and whether the first enable has happened are static, so they are
 * shared by every MusicPlayer instance.
 */
package com.norbetro.artistapp.i149833.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.models.SongList;
import com.norbetro.artistapp.i149833.utils.TimeFormatter;

public class MusicPlayer extends RelativeLayout {
	private static final String TAG = "MusicPlayer";

	private TextView songTitleText;
	private TextView currentTimemarkText;
    private TextView durationTimemarkText;
	private ProgressBar songProgressBar;
	private ImageView playControlImage;
    private ProgressBar preparingProgress;
	private ViewGroup button;

	/**
	 * Set only by setButtonEnabled and never cleared here; it gates the pulsing in
	 * startButtonAnimation.
	 */
	static boolean IsButtonEnabled; // static so that it holds state accross activities
	/**
	 * Cleared on the first enable, so the drop-in animation with its listener runs once for all
	 * instances.
	 */
	private static boolean FirstEnable = true;

	// animations
	private static final long ANIMATION_DURATION_MILLIS = 825l;

	public MusicPlayer(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.music_player, this);
	}

	/**
	 * Views are looked up here, after inflation completes, and the panel starts hidden until
	 * animateOpen.
	 */
	@Override protected void onFinishInflate() {
		super.onFinishInflate();

		setupViews();
		setVisibility(View.GONE);
	}

	private void setupViews() { this.songTitleText = (TextView) findViewById(R.id.song_title_text);
		this.currentTimemarkText = (TextView) findViewById(R.id.current_time_mark_text);
        this.durationTimemarkText = (TextView) findViewById(R.id.end_time_mark_text);
		this.songProgressBar = (ProgressBar) findViewById(R.id.song_progress);
		this.playControlImage = (ImageView) findViewById(R.id.play_control);
        this.preparingProgress = (ProgressBar) findViewById(R.id.progressbar_music);

		View closeText = findViewById(R.id.close_text);
		closeText.setOnClickListener(new OnClickListener() { public void onClick(View v) {
			animateClose();
		}});

		// the panel consumes clicks on its empty space
		RelativeLayout panel = (RelativeLayout) findViewById(R.id.music_player_panel);
		panel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {}
		});
	}

	public void animateClose() {
		// The button drops back in and starts pulsing only when its drop-in animation ends.
		startInFromTopAnimation(button, new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				startButtonAnimation();
			}
		});
		startOutToTopAnimation(this);
		setVisibility(View.GONE);
	}

	/**
	 * A null song leaves the current title untouched.
	 */
	public void setSong(SongList.Song currentSong) {
		if (currentSong != null) {
			setSongTitle(currentSong.getName());
		}
	}

	public void animateOpen() {
		// The button slides up while the panel slides down over the same duration.
		startOutToTopAnimation(button);
		startInFromTopAnimation(this);
		setVisibility(View.VISIBLE);
		button.setVisibility(View.INVISIBLE);
	}

	private void startInFromTopAnimation(View v) {
		v.startAnimation(getInFromTopAnimation());
	}

	private void startInFromTopAnimation(View v, Animation.AnimationListener listener) {
		Animation anim = getInFromTopAnimation();
		anim.setAnimationListener(listener);
		v.startAnimation(anim);
	}

	private Animation getInFromTopAnimation() {
		// Vertical offset runs from -1.0 to 0 parent heights: the view starts one parent height
		// above its place and settles into it, moving faster toward the end.
		Animation anim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(ANIMATION_DURATION_MILLIS);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	private void startOutToTopAnimation(View v) {
		v.startAnimation(getOutToTopAnimation());
	}

	private Animation getOutToTopAnimation() {
		// Mirror of the slide-in: vertical offset goes from 0 to -1.0 parent heights, carrying the
		// view up out of sight.
		Animation anim = new TranslateAnimation(
    			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
    			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
    			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
    			TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
		anim.setDuration(ANIMATION_DURATION_MILLIS);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	public void setCurrentTimemark(String time) {
		currentTimemarkText.setText(time);
	}

	public void setDurationTimemark(String time) {
		durationTimemarkText.setText(time);
	}

	public void showProgress(boolean progressing) {
	    preparingProgress.setVisibility(progressing? VISIBLE : INVISIBLE);
        preparingProgress.invalidate();
    }
    
    public void setPlaying(boolean isPlaying) {
    	if (isPlaying) {
    		setPauseControlImage();
    	} else {
    		setPlayControlImage();
    	}
    }

	private void setPauseControlImage() {
		playControlImage.setImageResource(R.drawable.icon_music_pause);
		playControlImage.invalidate();
	}

	private void setPlayControlImage() {
		playControlImage.setImageResource(R.drawable.icon_music_play);
		playControlImage.invalidate();
	}

	/**
	 * Changes only the position; the bar's maximum must already be set by the two-argument
	 * overload.
	 */
	public void updateProgress(long progressSeconds) {
		setCurrentTimemark(TimeFormatter.getFormattedTime(progressSeconds));
		songProgressBar.setProgress((int) progressSeconds);
		currentTimemarkText.invalidate();
		songProgressBar.invalidate();
	}

	public void updateProgress(long progressSeconds, long durationSeconds) {
		setCurrentTimemark(TimeFormatter.getFormattedTime(progressSeconds));
		setDurationTimemark(TimeFormatter.getFormattedTime(durationSeconds));
		// Seconds are used directly as bar units, so a 215-second song gives a max of 215 and the
		// bar fills as progress reaches 215.
		songProgressBar.setMax((int) durationSeconds);
		songProgressBar.setProgress((int) progressSeconds);
		
		currentTimemarkText.invalidate();
		durationTimemarkText.invalidate();
		songProgressBar.invalidate();
	}

	public void setButton(ViewGroup button) {
		this.button = button;
	}

	private void startButtonAnimation() {
		// Does nothing until setButton has been called and the button enabled.
		if (button != null && IsButtonEnabled) {
			button.setVisibility(View.VISIBLE);
			// Fades between full and 35% opacity, 1500 ms each way, reversing forever, so one full
			// pulse takes 3000 ms.
			Animation anim = new AlphaAnimation(1.0f, 0.35f);
			anim.setDuration(1500);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			button.startAnimation(anim);
		}
	}

	public void setSongTitle(String title) {
		songTitleText.setText(title);
		songTitleText.invalidate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Log.v(TAG, "Window visibility changed: " + visibility);
		// Whenever the window becomes visible again the panel is hidden, so it never reappears
		// open after returning to the screen.
		if (visibility == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}
	
	public void setButtonEnabled() {
		setButtonEnabled(null);
	}

	/**
	 * The listener is called only at the end of the very first drop-in animation; later calls
	 * never invoke it.
	 */
	public void setButtonEnabled(final Animation.AnimationListener listener) {
		Log.v(TAG, "Enabling button");
		if (!IsButtonEnabled) {
			IsButtonEnabled = true;
			// After the first enable, a later enable from the disabled state shows the button with
			// no animation.
			button.setVisibility(View.VISIBLE);
			if (FirstEnable) {
				FirstEnable = false;
				Log.v(TAG, "Starting button in from top animation");
				startInFromTopAnimation(button, new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation args) {
						Log.v(TAG, "Animation ended");
						startButtonAnimation();
						if (listener != null) {
							listener.onAnimationEnd(args);
						}
					}
				});
			}
		} else {
			// An already-enabled button just restarts its pulsing.
			startButtonAnimation();
		}
	}

	public void reset() {
		setSongTitle("");
		// Zero for both times also sets the bar maximum to 0.
		updateProgress(0, 0);
	}
}
