// Stand-in for Capacitor's Android bridge (com.getcapacitor): only what MainActivity calls. See README.
package com.getcapacitor;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class CapConfig {
  private static final String CONFIG_FILE = "capacitor.config.json";

  private JSONObject json = new JSONObject();
  private boolean html5mode = true;
  private String serverUrl;
  private String errorPath;
  private String hostname = "localhost";
  private String startPath;
  private String androidScheme = "https";
  private String[] allowNavigation;
  private String overriddenUserAgentString;
  private String appendedUserAgentString;
  private String backgroundColor;
  private boolean allowMixedContent;
  private boolean captureInput;
  private boolean useLegacyBridge;
  private boolean resolveServiceWorkerRequests = true;
  private boolean webContentsDebuggingEnabled;
  private boolean zoomableWebView;
  private boolean loggingEnabled = true;
  private boolean initialFocus = true;

  /** Reads assets/capacitor.config.json; keys under "android" override the shared ones. */
  public static CapConfig loadDefault(Context context) {
    CapConfig config = new CapConfig();
    try (InputStream stream = context.getAssets().open(CONFIG_FILE)) {
      config.json = new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
      JSONObject server = config.json.optJSONObject("server");
      server = server != null ? server : new JSONObject();
      JSONObject app = new JSONObject(config.json.toString());
      JSONObject android = config.json.optJSONObject("android");
      if (android != null) {
        for (Iterator<String> keys = android.keys(); keys.hasNext(); ) {
          String key = keys.next();
          app.put(key, android.get(key));
        }
      }
      config.serverUrl = server.optString("url", null);
      config.errorPath = server.optString("errorPath", null);
      config.hostname = server.optString("hostname", config.hostname);
      config.startPath = server.optString("appStartPath", null);
      config.androidScheme = server.optString("androidScheme", config.androidScheme);
      JSONArray navigation = server.optJSONArray("allowNavigation");
      if (navigation != null) {
        config.allowNavigation = new String[navigation.length()];
        for (int i = 0; i < navigation.length(); i++) {
          config.allowNavigation[i] = navigation.getString(i);
        }
      }
      config.overriddenUserAgentString = app.optString("overrideUserAgent", null);
      config.appendedUserAgentString = app.optString("appendUserAgent", null);
      config.backgroundColor = app.optString("backgroundColor", null);
      config.allowMixedContent = app.optBoolean("allowMixedContent");
      config.captureInput = app.optBoolean("captureInput");
      config.useLegacyBridge = app.optBoolean("useLegacyBridge");
      config.resolveServiceWorkerRequests = app.optBoolean("resolveServiceWorkerRequests", true);
      // A missing key gives false in this stub, whereas Capacitor falls back to whether the app is
      // a debuggable build.
      config.webContentsDebuggingEnabled = app.optBoolean("webContentsDebuggingEnabled");
      config.zoomableWebView = app.optBoolean("zoomEnabled");
      // Any value but "none", including a missing key, turns logging on in this stub; Capacitor
      // treats the default "debug" as on only in debuggable builds.
      config.loggingEnabled = !"none".equals(app.optString("loggingBehavior"));
      config.initialFocus = app.optBoolean("initialFocus", true);
    } catch (IOException | JSONException error) {
      Logger.error("Unable to read " + CONFIG_FILE + ".", error);
    }
    return config;
  }

  public JSONObject getObject(String key) {
    return json.optJSONObject(key);
  }

  public boolean isHTML5Mode() {
    return html5mode;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public String getErrorPath() {
    return errorPath;
  }

  public String getHostname() {
    return hostname;
  }

  public String getStartPath() {
    return startPath;
  }

  public String getAndroidScheme() {
    return androidScheme;
  }

  public String[] getAllowNavigation() {
    return allowNavigation;
  }

  public String getOverriddenUserAgentString() {
    return overriddenUserAgentString;
  }

  public String getAppendedUserAgentString() {
    return appendedUserAgentString;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public boolean isMixedContentAllowed() {
    return allowMixedContent;
  }

  public boolean isInputCaptured() {
    return captureInput;
  }

  public boolean isUsingLegacyBridge() {
    return useLegacyBridge;
  }

  public boolean isResolveServiceWorkerRequests() {
    return resolveServiceWorkerRequests;
  }

  public boolean isWebContentsDebuggingEnabled() {
    return webContentsDebuggingEnabled;
  }

  public boolean isZoomableWebView() {
    return zoomableWebView;
  }

  public boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  public boolean isInitialFocus() {
    return initialFocus;
  }

  public static class Builder {
    private final CapConfig config = new CapConfig();

    public Builder(Context context) {}

    public Builder setPluginsConfiguration(JSONObject plugins) {
      try {
        config.json.put("plugins", plugins);
      } catch (JSONException error) {
        Logger.error("Unable to set the plugins configuration.", error);
      }
      return this;
    }

    public Builder setHTML5mode(boolean html5mode) {
      config.html5mode = html5mode;
      return this;
    }

    public Builder setServerUrl(String serverUrl) {
      config.serverUrl = serverUrl;
      return this;
    }

    public Builder setErrorPath(String errorPath) {
      config.errorPath = errorPath;
      return this;
    }

    public Builder setHostname(String hostname) {
      config.hostname = hostname;
      return this;
    }

    public Builder setStartPath(String startPath) {
      config.startPath = startPath;
      return this;
    }

    public Builder setAndroidScheme(String androidScheme) {
      config.androidScheme = androidScheme;
      return this;
    }

    public Builder setAllowNavigation(String[] allowNavigation) {
      config.allowNavigation = allowNavigation;
      return this;
    }

    public Builder setOverriddenUserAgentString(String overriddenUserAgentString) {
      config.overriddenUserAgentString = overriddenUserAgentString;
      return this;
    }

    public Builder setAppendedUserAgentString(String appendedUserAgentString) {
      config.appendedUserAgentString = appendedUserAgentString;
      return this;
    }

    public Builder setBackgroundColor(String backgroundColor) {
      config.backgroundColor = backgroundColor;
      return this;
    }

    public Builder setAllowMixedContent(boolean allowMixedContent) {
      config.allowMixedContent = allowMixedContent;
      return this;
    }

    public Builder setCaptureInput(boolean captureInput) {
      config.captureInput = captureInput;
      return this;
    }

    public Builder setUseLegacyBridge(boolean useLegacyBridge) {
      config.useLegacyBridge = useLegacyBridge;
      return this;
    }

    public Builder setResolveServiceWorkerRequests(boolean resolveServiceWorkerRequests) {
      config.resolveServiceWorkerRequests = resolveServiceWorkerRequests;
      return this;
    }

    public Builder setWebContentsDebuggingEnabled(boolean webContentsDebuggingEnabled) {
      config.webContentsDebuggingEnabled = webContentsDebuggingEnabled;
      return this;
    }

    public Builder setZoomableWebView(boolean zoomableWebView) {
      config.zoomableWebView = zoomableWebView;
      return this;
    }

    public Builder setLoggingEnabled(boolean loggingEnabled) {
      config.loggingEnabled = loggingEnabled;
      return this;
    }

    public Builder setInitialFocus(boolean initialFocus) {
      config.initialFocus = initialFocus;
      return this;
    }

    public CapConfig create() {
      return config;
    }
  }
}
