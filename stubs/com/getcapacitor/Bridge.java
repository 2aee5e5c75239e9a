// Stand-in for Capacitor's Android bridge (com.getcapacitor): only what MainActivity calls. See README.
package com.getcapacitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
  private static final String PLUGINS_FILE = "capacitor.plugins.json";

  private final Activity activity;
  private final WebView webView;
  private final Map<String, PluginHandle> plugins = new HashMap<>();

  private Bridge(Activity activity, List<WebViewListener> listeners) {
    this.activity = activity;
    webView = new WebView(activity);
    webView.getSettings().setJavaScriptEnabled(true);
    // This client only forwards page events to the listeners; Capacitor's own web view client also
    // serves the app's bundled files by intercepting requests, which this stub does not do.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        for (WebViewListener listener : listeners) {
          listener.onPageStarted(view);
        }
      }

      @Override
      public void onPageCommitVisible(WebView view, String url) {
        for (WebViewListener listener : listeners) {
          listener.onPageCommitVisible(view, url);
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        for (WebViewListener listener : listeners) {
          listener.onPageLoaded(view);
        }
      }
    });
  }

  public WebView getWebView() {
    return webView;
  }

  public PluginHandle getPlugin(String name) {
    return plugins.get(name);
  }

  void registerPlugins() {
    try (InputStream stream = activity.getAssets().open(PLUGINS_FILE)) {
      JSONArray entries = new JSONArray(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
      for (int i = 0; i < entries.length(); i++) {
        String classpath = entries.getJSONObject(i).getString("classpath");
        try {
          Plugin plugin = Class.forName(classpath).asSubclass(Plugin.class).getDeclaredConstructor().newInstance();
          plugin.attach(activity);
          plugins.put(plugin.getName(), new PluginHandle(plugin));
          plugin.load();
        } catch (ReflectiveOperationException | ClassCastException error) {
          Logger.error("Unable to load plugin " + classpath + ".", error);
        }
      }
    } catch (IOException | JSONException error) {
      Logger.error("Unable to read " + PLUGINS_FILE + ".", error);
    }
  }

  public static class Builder {
    private final Activity activity;
    private final List<WebViewListener> listeners = new ArrayList<>();

    public Builder(Activity activity) {
      this.activity = activity;
    }

    public Builder addWebViewListener(WebViewListener listener) {
      listeners.add(listener);
      return this;
    }

    Bridge create() {
      return new Bridge(activity, listeners);
    }
  }
}
