/*
 * Covers the screen with a splash view that swallows touches, waits a configured number of
 * milliseconds on a background task, then plays a dismiss animation and tells the host activity
 * through OnSplashActionListener. The host activity must implement that interface, because the
 * code casts to it. The instance is retained, so animationStarted survives configuration changes.
 * Once the animation has begun, a later onStart skips the wait and notifies the activity at once.
 */
package com.privotix.malebranche.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privotix.malebranche.R;
import com.privotix.malebranche.util.Compat;

public class SplashFragment extends Fragment {
	
	public static final String TAG = SplashFragment.class.getSimpleName();
	
	private boolean animationStarted;
	private View splash;
	private IdleTask idleTask;
	
	public static SplashFragment newInstance() {
		final SplashFragment fragment = new SplashFragment();
		// Retaining the instance keeps animationStarted and the task reference across activity
		// recreation.
		fragment.setRetainInstance(true);
		return fragment;
	}
	
	public interface OnSplashActionListener {
		public void onSplashDismiss();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.splash, container, false);
		splash = view.findViewById(R.id.splash);
		// Consume all touch events
		splash.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				return true;
			}
		});
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A false value means the dismiss animation never began, so the timed wait is started from
		// scratch.
		if (!animationStarted) {
			idleTask = new IdleTask(this);
			Compat.executeTask(idleTask, getResources().getInteger(R.integer.splash_display_milliseconds));
		} else {
			((OnSplashActionListener) getActivity()).onSplashDismiss();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The next onStart waits again, so the wait under way ends here.
		idleTask.cancel(true);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cancelling with interruption wakes the sleeping task. AsyncTask then skips
		// onPostExecute, so dismiss is never called on a detached fragment.
		idleTask.cancel(true);
	}
	
	protected void dismiss() {
		// The listener is resolved now, while the fragment is attached, and used when the
		// animation ends.
		final OnSplashActionListener listener = (OnSplashActionListener) getActivity();
		final Animation splashDismissAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.splash_dismiss);
		splashDismissAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
				// Setting the flag at animation start means an onStart after this point notifies
				// the activity directly rather than waiting again.
				setAnimationStarted(true);
			}
			@Override
			public void onAnimationRepeat(final Animation animation) {}
			@Override
			public void onAnimationEnd(final Animation animation) {
				// Hiding the view after the animation stops the splash from drawing and catching
				// touches.
				splash.setVisibility(View.GONE);
				listener.onSplashDismiss();
			}
		});
		splash.startAnimation(splashDismissAnimation);
	}
	
	protected void setAnimationStarted(final boolean animationStarted) {
		this.animationStarted = animationStarted;
	}
	
	/**
	 * Static nested class, so the task holds only the explicit fragment reference.
	 */
	private static class IdleTask extends AsyncTask<Integer, Void, Void> {
		
		private SplashFragment fragment;
		
		public IdleTask(final SplashFragment fragment) {
			this.fragment = fragment;
		}
		
		@Override
		protected Void doInBackground(final Integer... time) {
				try {
					// Sleeps for the first parameter, the milliseconds read from
					// splash_display_milliseconds.
					Thread.sleep(time[0]);
				} catch (InterruptedException e) {
					// An interrupt comes from cancel(true); the task simply returns, and the
					// cancelled task does not post a result.
					Log.w(getClass().getSimpleName(), "SplashFragment.IdleTask has been cancelled");
				}
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void result) {
			if (fragment != null) {
				fragment.dismiss();
			}
		}
		
	};
	
}
