/*
 * Runs the splash screen's exit animation. onCreateView inflates the splash layout and keeps the
 * splash and header views in fields, and dismiss later uses both. dismiss moves the header up
 * while shrinking it to half size, then hides the splash and tells the host activity through
 * onSplashDismiss. It must run after onCreateView, because it reads getView() and the stored
 * fields.
 */
package com.privotix.asaps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class SplashFragment extends com.privotix.malebranche.ui.SplashFragment {

	private View header;

	private View splash;

	public static SplashFragment newInstance() {
		SplashFragment fragment = new SplashFragment();

		fragment.setRetainInstance(true); // Retain across orientation change
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with attachToRoot false because the fragment framework adds the
		// returned view to the container itself.
		View view = inflater.inflate(R.layout.splash, container, false);

		/*
		 * The splash consumes all touch events, so they don't reach the views
		 * underneath it.
		 */
		splash = view.findViewById(R.id.splash);
		splash.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true marks every touch as handled, so no gesture falls through while
				// the splash is visible.
				return true;
			}
		});

		header = view.findViewById(R.id.header);

		return view;
	}

	@Override
	protected void dismiss() {
		View view = getView();
		/*
		 * Move the header up towards the top while shrinking it to half its
		 * size.
		 */
		float toYDelta = -view.getHeight() / 2 + header.getHeight() / 4;
		// The translation is twice toYDelta. The scale in the same set halves it about the
		// header's own center, so the center ends up moving by toYDelta, which is -350 in the
		// example.
		Animation splashTranslation = new TranslateAnimation(//
				0, 0, //
				0, 2 * toYDelta);
		Animation splashScaling = new ScaleAnimation(//
				1, .5f, //
				1, .5f, //
				Animation.RELATIVE_TO_SELF, .5f, //
				Animation.RELATIVE_TO_SELF, .5f);
		// Passing true makes both animations share the set's interpolator, so they move in step.
		AnimationSet splashDismissAnimation = new AnimationSet(true);
		splashDismissAnimation.addAnimation(splashTranslation);
		splashDismissAnimation.addAnimation(splashScaling);
		// The duration is the platform's medium animation time, so the exit matches system
		// transitions.
		int duration = getResources().getInteger(
				android.R.integer.config_mediumAnimTime);
		splashDismissAnimation.setDuration(duration );
		
		splashDismissAnimation.setAnimationListener(//
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						setAnimationStarted(true);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The splash is hidden only once the animation ends. Hiding it earlier
						// would cut the header's movement short.
						splash.setVisibility(View.GONE);
						((OnSplashActionListener) getActivity())
								.onSplashDismiss();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
		header.startAnimation(splashDismissAnimation);
	}

}
