// Stand-in for Capacitor's Android bridge (com.getcapacitor): only what MainActivity calls. See README.
package com.getcapacitor;

import android.app.Activity;

public abstract class Plugin {
  private Activity activity;

  void attach(Activity activity) {
    this.activity = activity;
  }

  /** The name the bridge finds this plugin by. */
  public abstract String getName();

  public void load() {}

  public Activity getActivity() {
    return activity;
  }
}
