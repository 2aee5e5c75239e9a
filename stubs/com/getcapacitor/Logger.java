// Stand-in for Capacitor's Android bridge (com.getcapacitor): only what MainActivity calls. See README.
package com.getcapacitor;

import android.util.Log;

public final class Logger {
  private static final String TAG = "Capacitor";

  private Logger() {}

  public static void error(String message, Throwable error) {
    Log.e(TAG, message, error);
  }

  public static void warn(String message) {
    Log.w(TAG, message);
  }

  public static void debug(String message) {
    Log.d(TAG, message);
  }
}
