/*
 * Drives an ImageSwitcher as a looping slideshow of photos with fades between slides. The
 * constructor makes this object the view factory, loads the fade animations, binds the first photo
 * to the current view and starts a background task that asks the drawable manager to cache every
 * photo URL. Each nextSlide call binds the following photo into the switcher's hidden view before
 * showNext, then advances the index, which wraps to zero after the last photo.
 */
package com.norbetro.artistapp.i149833.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.norbetro.artistapp.i149833.models.Photoset;

import java.util.List;

public class SlideSwitcher implements ViewSwitcher.ViewFactory {
	ImageSwitcher switcher;

	Context context;

	int animationDurationMs;

	int currentSlideIndex;

	List<Photoset.Photo> photos;

	DrawableManager drawableManager;

	public SlideSwitcher(Context context, ImageSwitcher switcher,
			List<Photoset.Photo> photos, int animationDurationMs) {

		this.context = context;
		this.switcher = switcher;
		this.photos = photos;
		this.animationDurationMs = animationDurationMs;
		this.currentSlideIndex = 0;

		drawableManager = DrawableManager.getInstance(context);
		
		setupSwitcher();

		preloadImages();
	}

	private void setupSwitcher() {
		// setFactory calls makeView to build the switcher's two child ImageViews, so it must run
		// before getCurrentView is cast below.
		switcher.setFactory(this);

		Animation in = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_out);

		in.setDuration(animationDurationMs);
		out.setDuration(animationDurationMs);

		switcher.setInAnimation(in);
		switcher.setOutAnimation(out);

		if (photos.size() > 0) {
			drawableManager.bindDrawable(photos.get(0).getImageUrl(),
					(ImageView) switcher.getCurrentView());
		}
	}

	private void preloadImages() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... noargs) {
				for (Photoset.Photo photo : photos) {
					drawableManager.pleaseCacheDrawable(photo.getImageUrl());
				}
				return null;
			}
			
		}.execute();
	}

	public void nextSlide() {
		int next = getNextSlideIndex();

		prepareNextSlide(next);

		switcher.showNext();

		currentSlideIndex = next;
	}

	private int getNextSlideIndex() {

		// Get the next slide's index.
		int next = currentSlideIndex + 1;

		// With three photos, index 2 gives 3, which wraps to 0. With no photos, next also ends up
		// 0.
		if (next >= photos.size()) {
			next = 0;
		}

		return next;
	}

	private void prepareNextSlide(int next) {
		// This guards an empty list, where getNextSlideIndex still returns 0.
		if (next < photos.size()) {
			drawableManager.bindDrawable(photos.get(next)
					.getImageUrl(), (ImageView) switcher.getNextView());
		}
	}

	@Override
	public View makeView() {
		ImageView v = new ImageView(context);
		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
		v.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return v;
	}
}
