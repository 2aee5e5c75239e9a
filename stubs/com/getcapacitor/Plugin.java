// Stand-in for Capacitor's Android bridge (com.getcapacitor): only what MainActivity calls. See README.
package com.getcapacitor;

import android.app.Activity;

public abstract class Plugin {
  private Activity activity;
  private Bridge bridge;

  void attach(Activity activity, Bridge bridge) {
    this.activity = activity;
    this.bridge = bridge;
  }

  /** The name the bridge finds this plugin by. */
  public abstract String getName();

  public void load() {}

  public Activity getActivity() {
    return activity;
  }

  public Bridge getBridge() {
    return bridge;
  }
}
