// Stand-in for Capacitor's Android bridge (com.getcapacitor): only what MainActivity calls. See README.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

public class BridgeActivity extends Activity {
  protected CapConfig config;
  protected final Bridge.Builder bridgeBuilder = new Bridge.Builder(this);
  private Bridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (config == null) {
      config = CapConfig.loadDefault(this);
    }
    bridge = bridgeBuilder.create();
    setContentView(bridge.getWebView());
    bridge.registerPlugins();
    // Without a server URL this stub loads nothing, unlike Capacitor, which then loads its bundled
    // app from its local host.
    if (config.getServerUrl() != null) {
      bridge.getWebView().loadUrl(config.getServerUrl());
    }
  }

  public Bridge getBridge() {
    return bridge;
  }
}
