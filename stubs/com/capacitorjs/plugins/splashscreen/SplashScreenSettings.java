// Stand-in for the Capacitor SplashScreen plugin (com.capacitorjs.plugins.splashscreen): only what MainActivity calls. See README.
package com.capacitorjs.plugins.splashscreen;

public class SplashScreenSettings {
  private int fadeOutDuration;

  public int getFadeOutDuration() {
    return fadeOutDuration;
  }

  public void setFadeOutDuration(int fadeOutDuration) {
    this.fadeOutDuration = fadeOutDuration;
  }
}
