// Stand-in for the Capacitor SplashScreen plugin (com.capacitorjs.plugins.splashscreen): only what MainActivity calls. See README.
package com.capacitorjs.plugins.splashscreen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SplashScreen {
  private final Activity activity;
  private View splashView;

  public SplashScreen(Activity activity) {
    this.activity = activity;
  }

  /** Shows the app's "splash" drawable over the activity's content. */
  public void show() {
    ImageView view = new ImageView(activity);
    view.setImageResource(activity.getResources().getIdentifier("splash", "drawable", activity.getPackageName()));
    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    splashView = view;
  }

  /** Fades the splash out over the settings' duration, then removes it. */
  public void hide(SplashScreenSettings settings) {
    final View view = splashView;
    if (view == null) {
      return;
    }
    splashView = null;
    view.animate()
        .alpha(0f)
        .setDuration(settings.getFadeOutDuration())
        .withEndAction(() -> ((ViewGroup) view.getParent()).removeView(view));
  }
}
