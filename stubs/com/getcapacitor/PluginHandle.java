// Stand-in for Capacitor's Android bridge (com.getcapacitor): only what MainActivity calls. See README.
package com.getcapacitor;

public class PluginHandle {
  private final Plugin instance;

  PluginHandle(Plugin instance) {
    this.instance = instance;
  }

  public Plugin getInstance() {
    return instance;
  }
}
