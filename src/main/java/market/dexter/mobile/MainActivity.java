/*
 * Hosts a Capacitor web app in an Android activity. The start URL is chosen from the launch intent
 * before the bridge is built, and the WebView re-navigates when a new link intent arrives.
 * Incoming http/https links are accepted only when their host matches the configured server host.
 * Custom-scheme links are rewritten onto that server under a /dex path, and both kinds gain a
 * source query parameter when they lack one. A WebView listener and the lifecycle callbacks
 * configure the WebView once and inject an asset script, then run a small refresh script on load,
 * resume and new intents. A JavaScript interface lets the page hide the splash, navigate within
 * the same host or open routes, and a delayed fallback hides the splash if the page never reports
 * ready.
 */
package market.dexter.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.capacitorjs.plugins.splashscreen.SplashScreen;
import com.capacitorjs.plugins.splashscreen.SplashScreenPlugin;
import com.capacitorjs.plugins.splashscreen.SplashScreenSettings;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.CapConfig;
import com.getcapacitor.Logger;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.WebViewListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BridgeActivity {
  /**
   * Used when the loaded config has no non-blank server URL; its host then becomes the only host
   * that incoming web links and bridge navigation may target.
   */
  private static final String DEFAULT_LAUNCH_URL = "https://app.example/dex/home?source=mobile-app";
  private static final String MOBILE_SHELL_SCRIPT_ASSET = "public/native-shell-overrides.js";

  /**
   * Delay after onCreate before the splash is hidden regardless of page readiness; a markReady
   * call from the page normally comes first and cancels this callback.
   */
  private static final long LAUNCH_SPLASH_FALLBACK_MS = 5500L;

  /**
   * Bound to the main looper so the fallback runs on the UI thread, where the splash plugin is
   * touched.
   */
  private final Handler splashFallbackHandler = new Handler(Looper.getMainLooper());
  private final Runnable splashFallbackRunnable = this::applyLaunchSplashFallback;
  /**
   * Makes the one-time WebView setup happen once, although both onCreate and onPageStarted call
   * configureWebView.
   */
  private final AtomicBoolean webViewConfigured = new AtomicBoolean(false);
  /**
   * Set by whichever of markReady or the timeout resolves the splash first; any later attempt only
   * removes the pending callback.
   */
  private final AtomicBoolean splashResolved = new AtomicBoolean(false);
  /**
   * Both scripts are cached after their first build; null means not built yet, while an empty
   * install script records a missing asset so the read is not retried.
   */
  private String mobileShellInstallScript = null;
  private String mobileShellRefreshScript = null;

  private final WebViewListener mobileShellListener = new WebViewListener() {
    @Override
    public void onPageStarted(WebView webView) {
      configureWebView(webView);
    }

    @Override
    public void onPageCommitVisible(WebView webView, String url) {
      injectMobileShellInstall(webView, "commit-visible");
    }

    @Override
    public void onPageLoaded(WebView webView) {
      injectMobileShellRefresh(webView, "page-loaded");
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so that the bridge built there uses the server URL derived
    // from the launch intent.
    config = buildRuntimeConfig(getIntent());
    bridgeBuilder.addWebViewListener(mobileShellListener);
    super.onCreate(savedInstanceState);
    // Strips the link data from the stored intent once it has shaped the config.
    consumeLaunchIntent(getIntent());
    // The bridge may be null here, and then these calls do nothing; otherwise the atomic flag
    // stops onPageStarted from repeating the setup.
    configureWebView(getBridge() != null ? getBridge().getWebView() : null);
    injectMobileShellInstall(getBridge() != null ? getBridge().getWebView() : null, "activity-create");
    splashFallbackHandler.postDelayed(splashFallbackRunnable, LAUNCH_SPLASH_FALLBACK_MS);
  }

  @Override
  public void onResume() {
    super.onResume();
    injectMobileShellRefresh(getBridge() != null ? getBridge().getWebView() : null, "resume");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Only intents that carry data re-navigate; they pass through the same host check as at
    // launch, so a web link to a foreign host loads the fallback URL instead.
    if (intent == null) {
      return;
    }

    setIntent(intent);

    if (intent.getData() != null) {
      final String launchUrl = resolveLaunchServerUrl(intent, config);
      final WebView webView = getBridge() != null ? getBridge().getWebView() : null;
      if (webView != null && launchUrl != null && !launchUrl.isBlank()) {
        webView.post(() -> webView.loadUrl(launchUrl));
      }
      consumeLaunchIntent(intent);
      injectMobileShellRefresh(webView, "new-intent");
    }
  }

  @Override
  public void onDestroy() {
    // Cancels a pending fallback so it cannot run after the activity is destroyed.
    splashFallbackHandler.removeCallbacks(splashFallbackRunnable);
    super.onDestroy();
  }

  /**
   * Copies each listed setting from the default config unchanged and replaces only the server URL
   * with the one resolved from the intent.
   */
  private CapConfig buildRuntimeConfig(Intent launchIntent) {
    CapConfig loadedConfig = CapConfig.loadDefault(this);
    String serverUrl = resolveLaunchServerUrl(launchIntent, loadedConfig);

    return new CapConfig.Builder(this)
        .setPluginsConfiguration(loadedConfig.getObject("plugins"))
        .setHTML5mode(loadedConfig.isHTML5Mode())
        .setServerUrl(serverUrl)
        .setErrorPath(loadedConfig.getErrorPath())
        .setHostname(loadedConfig.getHostname())
        .setStartPath(loadedConfig.getStartPath())
        .setAndroidScheme(loadedConfig.getAndroidScheme())
        .setAllowNavigation(loadedConfig.getAllowNavigation())
        .setOverriddenUserAgentString(loadedConfig.getOverriddenUserAgentString())
        .setAppendedUserAgentString(loadedConfig.getAppendedUserAgentString())
        .setBackgroundColor(loadedConfig.getBackgroundColor())
        .setAllowMixedContent(loadedConfig.isMixedContentAllowed())
        .setCaptureInput(loadedConfig.isInputCaptured())
        .setUseLegacyBridge(loadedConfig.isUsingLegacyBridge())
        .setResolveServiceWorkerRequests(loadedConfig.isResolveServiceWorkerRequests())
        .setWebContentsDebuggingEnabled(loadedConfig.isWebContentsDebuggingEnabled())
        .setZoomableWebView(loadedConfig.isZoomableWebView())
        .setLoggingEnabled(loadedConfig.isLoggingEnabled())
        .setInitialFocus(loadedConfig.isInitialFocus())
        .create();
  }

  private String resolveLaunchServerUrl(Intent launchIntent, CapConfig loadedConfig) {
    String fallbackUrl = loadedConfig != null && loadedConfig.getServerUrl() != null && !loadedConfig.getServerUrl().isBlank()
        ? loadedConfig.getServerUrl()
        : DEFAULT_LAUNCH_URL;

    if (launchIntent == null || launchIntent.getData() == null) {
      return fallbackUrl;
    }

    Uri incomingUri = launchIntent.getData();
    if (incomingUri == null) {
      return fallbackUrl;
    }

    // Lowercasing makes the scheme test case-insensitive; a missing scheme becomes empty and falls
    // through to the fallback.
    String scheme = incomingUri.getScheme() != null ? incomingUri.getScheme().toLowerCase() : "";
    if ("http".equals(scheme) || "https".equals(scheme)) {
      // A host mismatch yields the fallback URL, never the incoming one.
      if (!matchesLaunchHost(incomingUri, fallbackUrl)) {
        return fallbackUrl;
      }
      return ensureMobileAppQuery(incomingUri.toString(), fallbackUrl);
    }

    if ("dexter".equals(scheme)) {
      Uri fallback = Uri.parse(fallbackUrl);
      // Keeps the fallback's scheme and authority but clears its query, so the default source
      // parameter is not carried over and only the incoming query is copied.
      Uri.Builder builder = fallback.buildUpon().clearQuery();
      String targetPath = normalizeDexterPath(incomingUri);
      builder.path(targetPath);
      boolean hasSource = false;

      // Copies every non-blank key with all its values, grouped per key; a "source" key in any
      // letter case suppresses the default one.
      for (String key : incomingUri.getQueryParameterNames()) {
        if (key == null || key.isBlank()) {
          continue;
        }
        if ("source".equalsIgnoreCase(key)) {
          hasSource = true;
        }
        for (String value : incomingUri.getQueryParameters(key)) {
          builder.appendQueryParameter(key, value);
        }
      }

      if (!hasSource) {
        builder.appendQueryParameter("source", "mobile-app");
      }

      return builder.build().toString();
    }

    return fallbackUrl;
  }

  /**
   * Hosts are compared case-insensitively; if either URL lacks a host the match fails, so hostless
   * URLs are rejected.
   */
  private boolean matchesLaunchHost(Uri incomingUri, String fallbackUrl) {
    String expectedHost = Uri.parse(fallbackUrl).getHost();
    String host = incomingUri.getHost();
    return expectedHost != null && host != null && expectedHost.equalsIgnoreCase(host);
  }

  /**
   * Rebuilds the query with blank keys dropped and source=mobile-app added when no source key
   * exists, so "?ref=a" becomes "?ref=a&source=mobile-app". Any exception while parsing yields the
   * fallback URL.
   */
  private String ensureMobileAppQuery(String incomingUrl, String fallbackUrl) {
    try {
      Uri incoming = Uri.parse(incomingUrl);
      Uri.Builder builder = incoming.buildUpon();
      builder.clearQuery();
      boolean hasSource = false;

      for (String key : incoming.getQueryParameterNames()) {
        if (key == null || key.isBlank()) {
          continue;
        }
        if ("source".equalsIgnoreCase(key)) {
          hasSource = true;
        }
        for (String value : incoming.getQueryParameters(key)) {
          builder.appendQueryParameter(key, value);
        }
      }

      if (!hasSource) {
        builder.appendQueryParameter("source", "mobile-app");
      }

      return builder.build().toString();
    } catch (Exception ignored) {
      return fallbackUrl;
    }
  }

  private String normalizeDexterPath(Uri incomingUri) {
    String host = incomingUri.getHost() != null ? incomingUri.getHost().trim() : "";
    String path = incomingUri.getPath() != null ? incomingUri.getPath().trim() : "";

    StringBuilder targetPath = new StringBuilder();
    if (!host.isEmpty()) {
      targetPath.append("/").append(host);
    }
    if (!path.isEmpty()) {
      targetPath.append(path);
    }

    String normalized = targetPath.toString();
    if (normalized.isEmpty()) {
      return "/dex/home";
    }
    if (!normalized.startsWith("/dex")) {
      return "/dex" + normalized;
    }
    return normalized;
  }

  /**
   * Only intents with data in the dexter, http or https scheme are replaced; all others keep their
   * data.
   */
  private void consumeLaunchIntent(Intent launchIntent) {
    if (launchIntent == null) {
      return;
    }

    Uri data = launchIntent.getData();
    if (data == null) {
      return;
    }

    String scheme = data.getScheme() != null ? data.getScheme().toLowerCase() : "";
    if (!"dexter".equals(scheme) && !"http".equals(scheme) && !"https".equals(scheme)) {
      return;
    }

    // The stored intent is a copy with its data cleared, and the caller's intent object is left
    // unchanged.
    Intent cleanIntent = new Intent(launchIntent);
    cleanIntent.setData(null);
    setIntent(cleanIntent);
  }

  private void configureWebView(WebView webView) {
    // A null WebView returns before the flag is claimed, so a later call with a real WebView can
    // still configure it.
    if (webView == null || !webViewConfigured.compareAndSet(false, true)) {
      return;
    }

    WebSettings settings = webView.getSettings();
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(false);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setDisplayZoomControls(false);
    settings.setDomStorageEnabled(true);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setScrollbarFadingEnabled(true);
    webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    // Page scripts can call only the @JavascriptInterface methods of this object.
    webView.addJavascriptInterface(new DexterNativeShellBridge(), "DexterNativeShell");
    // Keep parent views from stealing touch gestures meant for the web content.
    webView.setOnTouchListener((view, event) -> {
      if (event != null) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
          ViewParent parent = view.getParent();
          if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
          }
        }
      }

      // Returning false leaves the event to the WebView's own touch handling.
      return false;
    });
  }

  /**
   * The script is read on the calling thread and evaluated on the WebView's thread through post. A
   * blank script, as after a missing asset, skips injection, and the reason string only labels the
   * error log.
   */
  private void injectMobileShellInstall(WebView webView, String reason) {
    if (webView == null) {
      return;
    }

    final String script = getMobileShellInstallScript();
    if (script == null || script.isBlank()) {
      return;
    }

    webView.post(() -> {
      try {
        webView.evaluateJavascript(script, null);
      } catch (Exception error) {
        Logger.error("Unable to inject Dexter mobile shell overrides during " + reason + ".", error);
      }
    });
  }

  /**
   * Works like the install injection but runs the inline refresh script, which is never blank.
   */
  private void injectMobileShellRefresh(WebView webView, String reason) {
    if (webView == null) {
      return;
    }

    final String script = getMobileShellRefreshScript();
    if (script == null || script.isBlank()) {
      return;
    }

    webView.post(() -> {
      try {
        webView.evaluateJavascript(script, null);
      } catch (Exception error) {
        Logger.error("Unable to refresh Dexter mobile shell overrides during " + reason + ".", error);
      }
    });
  }

  /**
   * Reads the asset once, line by line with a newline appended to each, and prefixes the platform
   * flag. An IOException caches an empty string, so later calls return it without opening the
   * asset again.
   */
  private String getMobileShellInstallScript() {
    if (mobileShellInstallScript != null) {
      return mobileShellInstallScript;
    }

    try (InputStream stream = getAssets().open(MOBILE_SHELL_SCRIPT_ASSET);
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
      StringBuilder builder = new StringBuilder();
      String line;

      while ((line = reader.readLine()) != null) {
        builder.append(line).append('\n');
      }

      mobileShellInstallScript = "window.__DEXTER_NATIVE_PLATFORM__='android';\n" + builder;

      return mobileShellInstallScript;
    } catch (IOException error) {
      Logger.warn("Dexter mobile shell override asset is missing: " + MOBILE_SHELL_SCRIPT_ASSET);
      mobileShellInstallScript = "";
      return mobileShellInstallScript;
    }
  }

  /**
   * The page prefers markAppActive on its shell object and calls manualRefresh only when that is
   * absent; errors are swallowed inside the page.
   */
  private String getMobileShellRefreshScript() {
    if (mobileShellRefreshScript != null) {
      return mobileShellRefreshScript;
    }

    mobileShellRefreshScript =
      "window.__DEXTER_NATIVE_PLATFORM__='android';\n" +
      "(function(){\n" +
      "  try {\n" +
      "    var shell = window.__DEXTER_NATIVE_SHELL__;\n" +
      "    if (shell && typeof shell.markAppActive === 'function') {\n" +
      "      shell.markAppActive();\n" +
      "      return;\n" +
      "    }\n" +
      "    if (shell && typeof shell.manualRefresh === 'function') {\n" +
      "      shell.manualRefresh('manual');\n" +
      "    }\n" +
      "  } catch (_) {}\n" +
      "})();";

    return mobileShellRefreshScript;
  }

  /**
   * Runs from the handler after the timeout, marking the resolution as timed out.
   */
  private void applyLaunchSplashFallback() {
    resolveLaunchSplash(true);
  }

  /**
   * timedOut only selects the log messages. The first caller claims resolution, and the callback
   * is removed in both branches so the timeout cannot fire after markReady.
   */
  private void resolveLaunchSplash(boolean timedOut) {
    if (!splashResolved.compareAndSet(false, true)) {
      splashFallbackHandler.removeCallbacks(splashFallbackRunnable);
      return;
    }

    splashFallbackHandler.removeCallbacks(splashFallbackRunnable);

    // The flag is already set at this point, so with a null bridge this path never hides the
    // splash.
    if (getBridge() == null) {
      return;
    }

    try {
      PluginHandle pluginHandle = getBridge().getPlugin("SplashScreen");
      if (pluginHandle == null || !(pluginHandle.getInstance() instanceof SplashScreenPlugin)) {
        return;
      }

      SplashScreenPlugin splashScreenPlugin = (SplashScreenPlugin) pluginHandle.getInstance();
      // The plugin keeps its SplashScreen in a private field, so it is read reflectively.
      Field splashScreenField = SplashScreenPlugin.class.getDeclaredField("splashScreen");
      splashScreenField.setAccessible(true);

      Object splashScreen = splashScreenField.get(splashScreenPlugin);
      if (splashScreen instanceof SplashScreen) {
        SplashScreenSettings settings = new SplashScreenSettings();
        // A fresh settings object requests a 200 ms fade-out.
        settings.setFadeOutDuration(200);
        ((SplashScreen) splashScreen).hide(settings);

        if (timedOut) {
          Logger.warn("Applied native launch splash fallback after timeout.");
        }
      }
    } catch (Exception error) {
      // Reflection or plugin failures, such as an absent field, are logged and not thrown.
      Logger.error(
        timedOut
          ? "Unable to apply native launch splash fallback."
          : "Unable to resolve native launch splash after web readiness.",
        error
      );
    }
  }

  /**
   * JavaScript interface calls arrive off the UI thread, so each method moves to it with
   * runOnUiThread before it touches the bridge or the WebView.
   */
  private final class DexterNativeShellBridge {
    @JavascriptInterface
    public void markReady(String route) {
      runOnUiThread(() -> {
        resolveLaunchSplash(false);
        Logger.debug("Dexter native shell reported ready for route: " + route);
      });
    }

    @JavascriptInterface
    public void navigate(String url) {
      runOnUiThread(() -> {
        if (url == null || url.isBlank()) {
          return;
        }

        Uri target = Uri.parse(url);
        String scheme = target.getScheme() != null ? target.getScheme().toLowerCase() : "";
        if ((!"http".equals(scheme) && !"https".equals(scheme)) || !matchesLaunchHost(target, resolveLaunchServerUrl(null, config))) {
          return;
        }

        WebView webView = getBridge() != null ? getBridge().getWebView() : null;
        if (webView != null) {
          webView.loadUrl(url);
        }
      });
    }

    @JavascriptInterface
    public void openRoute(String route) {
      runOnUiThread(() -> {
        if (route == null || route.isBlank()) {
          return;
        }

        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(route));
          intent.setPackage(getPackageName());
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
        } catch (Exception error) {
          Logger.error("Unable to open Dexter route from native shell bridge.", error);
        }
      });
    }
  }
}
