// Stand-in for the Capacitor SplashScreen plugin (com.capacitorjs.plugins.splashscreen): only what MainActivity calls. See README.
package com.capacitorjs.plugins.splashscreen;

import com.getcapacitor.Plugin;

public class SplashScreenPlugin extends Plugin {
  private SplashScreen splashScreen;

  @Override
  public String getName() {
    return "SplashScreen";
  }

  @Override
  public void load() {
    splashScreen = new SplashScreen(getActivity());
    splashScreen.show();
  }
}
