/*
 * Dashboard fragment with three buttons: handbooks, magazines and links. Each button is bound to a
 * State through a DashboardItem kept in buttonStateMap. When the argument flag is set, the buttons
 * slide in after the first layout, starting 0, 100 and 200 ms apart. A touch-swallowing sleeve is
 * shown while they move, and the flag is then cleared so a configuration change does not replay
 * the slide-in. A click slides all three buttons out with the same staggering. When the links
 * button, the last to move, finishes, the flag is set again and the hosting activity, cast to
 * OnNavigationActionListener<State>, receives the clicked button's item.
 */
package com.privotix.asaps;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privotix.malebranche.ui.navigation.NavigationItem;
import com.privotix.malebranche.ui.navigation.NavigationItemView;
import com.privotix.malebranche.ui.navigation.OnNavigationActionListener;

import java.util.HashMap;
import java.util.Map;

public class DashboardFragment extends Fragment implements
    View.OnClickListener {

  /**
   * Argument key: true means the next onCreateView plays the slide-in; it is cleared once the
   * slide-in is scheduled and set again after a hide finishes.
   */
  private static final String ARG_START_ANIMATION = "startAnimation";
  private NavigationItemView handbooksButton;
  private NavigationItemView magazinesButton;
  private NavigationItemView linksButton;

  /**
   * Lets the links hide listener turn the clicked view back into its NavigationItem; it is rebuilt
   * in each onCreateView, so its keys are the current button views.
   */
  private Map<View, NavigationItem<State>> buttonStateMap;

  /**
   * Overlay that consumes touches; it is visible while buttons animate and hidden otherwise, so
   * buttons cannot be clicked mid-animation.
   */
  private View animationSleeve;

  /**
   * Start offsets in milliseconds: handbooks 0, magazines 100, links 2 * 100 = 200, so the buttons
   * move one after another.
   */
  private static final int MAGAZINES_BUTTON_ANIMATION_OFFSET = 100;
  private static final int LINKS_BUTTON_ANIMATION_OFFSET = 2 * MAGAZINES_BUTTON_ANIMATION_OFFSET;

  public static final String TAG = DashboardFragment.class.getSimpleName();

  /**
   * Pairs a label, icon and State for one button; the same instance is shown by the view and later
   * handed to the activity on selection.
   */
  private static class DashboardItem implements NavigationItem<State> {
    private String label;
    private Drawable icon;
    private State state;

    public DashboardItem(String label, Drawable icon, State state) {
      this.label = label;
      this.icon = icon;
      this.state = state;
    }

    @Override
    public String getLabel() {
      return label;
    }

    @Override
    public Drawable getIcon() {
      return icon;
    }

    @Override
    public State getState() {
      return state;
    }
  }

  /**
   * Sets the animation flag to true so the first display slides the buttons in; onCreateView reads
   * these arguments directly.
   */
  public static DashboardFragment newInstance() {
    DashboardFragment fragment = new DashboardFragment();
    // fragment arguments
    Bundle args = new Bundle();
    args.putBoolean(ARG_START_ANIMATION, true);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Public no-argument constructor, which the framework uses when it re-creates the fragment.
   */
  public DashboardFragment() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.dashboard, container, false);
        handbooksButton = (NavigationItemView) view.findViewById(R.id.handbooks_button);
        magazinesButton = (NavigationItemView) view.findViewById(R.id.magazines_button);
        linksButton = (NavigationItemView) view.findViewById(R.id.links_button);

    buttonStateMap = new HashMap<View, NavigationItem<State>>();

    // labels, icons, states and itemViews are parallel arrays: index i of each describes the same
    // button, so their order must match.
    String[] labels = { getString(R.string.handbooks),
        getString(R.string.magazines), getString(R.string.links) };

    Resources res = getResources();
    Drawable[] icons = { res.getDrawable(R.drawable.ic_handbook),
        res.getDrawable(R.drawable.ic_magazine),
        res.getDrawable(R.drawable.ic_link) };

    State[] states = { State.HANDBOOKS, State.MAGAZINES, State.LINKS };
    NavigationItemView[] itemViews = { handbooksButton, magazinesButton,
        linksButton };

    for (int i = 0; i < itemViews.length; ++i) {
      NavigationItemView itemView = itemViews[i];
      NavigationItem<State> item = new DashboardItem(labels[i], icons[i],
          states[i]);
      itemView.setNavigationItem(item);
      itemView.setOnClickListener(this);
      buttonStateMap.put(itemView, item);
    }

    animationSleeve = view.findViewById(R.id.animation_sleeve);
    animationSleeve.setOnTouchListener(new View.OnTouchListener() {
      // Consumes all touch events so the buttons below cannot be clicked.
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    /*
     * Set up of animations. The start of the animation is delayed until the
     * layout has been created. Whether the animation should be played is
     * determined by the 'startAnimation' parameter set in the arguments. If
     * this parameter is set, new layout animations are started and the
     * parameter is set to false. Otherwise the animation sleeve is hidden.
     */
    Bundle args = getArguments();
    // getArguments() is used without a null check, so the fragment must be created with arguments,
    // as newInstance does.
    if (args.getBoolean(ARG_START_ANIMATION)) {
      ViewTreeObserver viewTreeObserver = view
          .getViewTreeObserver();
      // Deferring to the global layout callback makes the buttons laid out before their animations
      // start.
      viewTreeObserver.addOnGlobalLayoutListener(animationLayoutListener);
      // Set the animation flag to false such that the animation is not
      // played after a configuration change.
      args.putBoolean(ARG_START_ANIMATION, false);
    } else {
      // With no slide-in to play, the sleeve is hidden at once so the buttons take clicks.
      animationSleeve.setVisibility(View.INVISIBLE);
    }

    return view;
  }

  /**
   * One-shot listener: it starts the slide-in on the first layout pass, then unregisters itself.
   */
  private ViewTreeObserver.OnGlobalLayoutListener animationLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      startAnimation();
      // Kill the layout listener such that the animation is not restarted at
      // each layout change.
      ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();
      viewTreeObserver.removeGlobalOnLayoutListener(animationLayoutListener);
    }
  };

  /**
   * Chooses the slide-in resource by orientation; any other orientation only logs, plays nothing
   * and leaves the sleeve as it is.
   */
  private void startAnimation() {
    int orientation = getResources().getConfiguration().orientation;
    switch (orientation) {
    case (Configuration.ORIENTATION_PORTRAIT): {
      startShowAnimation(R.anim.slide_in_left);
      break;
    }
    case (Configuration.ORIENTATION_LANDSCAPE): {
      startShowAnimation(R.anim.slide_in_down);
      break;
    }
    default: {
      Log.d(TAG, "Orientation not covered by animations: " + orientation);
      break;
    }
    }
  }

  /**
   * Loads a separate Animation per button, since each needs its own start offset. Only the links
   * animation, which starts last at 200 ms, carries the listener that shows the sleeve and then
   * removes it with GONE.
   */
  private void startShowAnimation(int resAnimationId) {
    Animation handbooksButtonSlide = AnimationUtils.loadAnimation(
        getActivity(), resAnimationId);
    Animation magazinesButtonSlide = AnimationUtils.loadAnimation(
        getActivity(), resAnimationId);
    Animation linksButtonSlide = AnimationUtils.loadAnimation(getActivity(),
        resAnimationId);

    linksButtonSlide.setAnimationListener(allButtonsShowAnimationListener);

    handbooksButton.startAnimation(handbooksButtonSlide);
    magazinesButtonSlide.setStartOffset(MAGAZINES_BUTTON_ANIMATION_OFFSET);
    magazinesButton.startAnimation(magazinesButtonSlide);
    linksButtonSlide.setStartOffset(LINKS_BUTTON_ANIMATION_OFFSET);
    linksButton.startAnimation(linksButtonSlide);
  }

  private Animation.AnimationListener allButtonsShowAnimationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
      animationSleeve.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      animationSleeve.setVisibility(View.GONE);
    }
  };

  /**
   * The last button listens to the end of the animation.
   */
  private class LinksButtonHideAnimationListener implements
      Animation.AnimationListener {
    /**
     * The clicked button; it is used as the key into buttonStateMap when the hide finishes.
     */
    private View v;

    public LinksButtonHideAnimationListener(View v) {
      super();
      this.v = v;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // INVISIBLE keeps the button's layout space, so the other views do not shift while the next
      // screen appears.
      linksButton.setVisibility(View.INVISIBLE);
      animationSleeve.setVisibility(View.INVISIBLE);
      // The next showing of the dashboard fragment should play the
      // animation.
      getArguments().putBoolean(ARG_START_ANIMATION, true);
      // Unchecked cast: the hosting activity must implement OnNavigationActionListener<State>, or
      // this throws ClassCastException.
      @SuppressWarnings("unchecked")
      OnNavigationActionListener<State> listener = (OnNavigationActionListener<State>) getActivity();
      // v is one of the three buttons registered in onCreateView, so the lookup finds its
      // DashboardItem.
      listener.onNavigationItemSelected(buttonStateMap.get(v));
    }
  }

  /**
   * Handbooks has no start offset and moves first, so showing the sleeve at its start blocks
   * further clicks for the whole hide sequence.
   */
  private Animation.AnimationListener handbooksButtonHideAnimationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
      animationSleeve.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      handbooksButton.setVisibility(View.INVISIBLE);

    }
  };

  /**
   * Only hides the magazines button; the sleeve and navigation are handled by the handbooks and
   * links listeners.
   */
  private Animation.AnimationListener magazinesButtonHideAnimationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      magazinesButton.setVisibility(View.INVISIBLE);
    }
  };

  @Override
  public void onClick(View v) {
    // Clicks arriving while detached are ignored, since getResources and loadAnimation below need
    // an attached activity.
    if (getActivity() == null) {
      return;
    }
    startHideAnimation(v);
  }

  /**
   * Chooses the slide-out resource by orientation; any other orientation only logs, so the click
   * plays nothing and does not navigate.
   */
  private void startHideAnimation(View v) {
    int orientation = getResources().getConfiguration().orientation;
    switch (orientation) {
    case (Configuration.ORIENTATION_PORTRAIT): {
      startHideAnimation(v, R.anim.slide_out_left);
      break;
    }
    case (Configuration.ORIENTATION_LANDSCAPE): {
      startHideAnimation(v, R.anim.slide_out_down);
      break;
    }
    default: {
      Log.d(TAG, "Orientation not covered by animations: " + orientation);
      break;
    }
    }
  }

  /**
   * Uses the same 0/100/200 ms staggering as the slide-in. Each animation hides its own button
   * when it ends, and the links one, ending last, triggers navigation.
   */
  private void startHideAnimation(View v, int resAnimationId) {
    Animation handbooksButtonSlide = AnimationUtils.loadAnimation(
        getActivity(), resAnimationId);
    handbooksButtonSlide
        .setAnimationListener(handbooksButtonHideAnimationListener);

    Animation magazinesButtonSlide = AnimationUtils.loadAnimation(
        getActivity(), resAnimationId);
    magazinesButtonSlide
        .setAnimationListener(magazinesButtonHideAnimationListener);

    Animation linksButtonSlide = AnimationUtils.loadAnimation(getActivity(),
        resAnimationId);
    // A new listener per click captures which button was pressed, so the item is resolved only
    // after all slides finish.
    linksButtonSlide.setAnimationListener(new LinksButtonHideAnimationListener(
        v));

    handbooksButton.startAnimation(handbooksButtonSlide);
    magazinesButtonSlide.setStartOffset(MAGAZINES_BUTTON_ANIMATION_OFFSET);
    magazinesButton.startAnimation(magazinesButtonSlide);
    linksButtonSlide.setStartOffset(LINKS_BUTTON_ANIMATION_OFFSET);
    linksButton.startAnimation(linksButtonSlide);
  }

}
