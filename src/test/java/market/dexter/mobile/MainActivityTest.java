package market.dexter.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The default start URL; every rejected link in linkRules also ends up here.
   */
  private static final String HOME = "https://app.example/dex/home?source=mobile-app";

  private ActivityController<MainActivity> launch(String link) {
    // A null link gives an ACTION_MAIN intent with no data, which is the launcher case.
    Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    intent.setClassName("market.dexter.mobile", MainActivity.class.getName());
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    // Drains the main looper so work posted during creation has run before any state is read.
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  private static WebView webView(MainActivity activity) {
    return activity.getBridge().getWebView();
  }

  private static String loaded(MainActivity activity) {
    return shadowOf(webView(activity)).getLastLoadedUrl();
  }

  private static String evaluated(MainActivity activity) {
    return shadowOf(webView(activity)).getLastEvaluatedJavascript();
  }

  private static String open(ActivityController<MainActivity> controller, String link) {
    // Loading about:blank first means the returned URL can only come from this intent, not from an
    // earlier load left in place.
    webView(controller.get()).loadUrl("about:blank");
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    shadowOf(Looper.getMainLooper()).idle();
    return loaded(controller.get());
  }

  /** Calls the page's DexterNativeShell object, as the page's JavaScript would. */
  private static void callShell(MainActivity activity, String method, String argument) throws Exception {
    Object shell = shadowOf(webView(activity)).getJavascriptInterface("DexterNativeShell");
    // The method is found by name with a single String parameter, so every method called through
    // this helper must take exactly one String; setAccessible lets the call reach a method on a
    // non-public class.
    Method call = shell.getClass().getMethod(method, String.class);
    call.setAccessible(true);
    call.invoke(shell, argument);
  }

  private static boolean splashShows(MainActivity activity) {
    // The web view is the content frame's first child, so more than one child means the splash
    // view is still attached.
    return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 1;
  }

  @Test
  public void launchLoadsDefaultUrlWithNativeShell() {
    MainActivity activity = launch(null).get();
    assertEquals(HOME, loaded(activity));
    assertNotNull(shadowOf(webView(activity)).getJavascriptInterface("DexterNativeShell"));
  }

  @Test
  public void dexterLinkAtLaunchOpensDexRouteAndIsConsumed() {
    MainActivity activity = launch("dexter://wallet/42?tab=send").get();
    assertEquals("https://app.example/dex/wallet/42?tab=send&source=mobile-app", loaded(activity));
    // Null data shows the activity cleared the link from its intent after using it, so the link is
    // not handled a second time.
    assertNull(activity.getIntent().getData());
  }

  @Test
  public void newIntentLoadsLinkIntoRunningWebView() {
    ActivityController<MainActivity> controller = launch(null);
    assertEquals("https://app.example/dex/market?source=mobile-app", open(controller, "https://app.example/dex/market"));
    assertNull(controller.get().getIntent().getData());
    // Handling a new intent also re-runs the script that marks the app active.
    assertTrue(evaluated(controller.get()).contains("shell.markAppActive()"));
  }

  @Test
  public void shellScriptsAreInjected() throws Exception {
    MainActivity activity = launch(null).get();
    assertTrue(evaluated(activity).contains("shell.markAppActive()"));
    String asset;
    try (InputStream stream = activity.getAssets().open("public/native-shell-overrides.js")) {
      asset = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
    WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
    // On commit the activity evaluates the platform flag and then the overrides asset as one
    // script; the expected string rebuilds that script from the asset's bytes.
    client.onPageCommitVisible(webView(activity), HOME);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("window.__DEXTER_NATIVE_PLATFORM__='android';\n" + asset, evaluated(activity));
    client.onPageFinished(webView(activity), HOME);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(evaluated(activity).contains("shell.markAppActive()"));
  }

  @Test
  public void splashHidesOnMarkReadyOrAfterFallback() throws Exception {
    MainActivity ready = launch(null).get();
    assertTrue(splashShows(ready));
    // markReady removes the splash within 250 ms. Without it the splash is still there at 5000 ms
    // and gone by 5800 ms, so the fallback hide and its fade end within that window.
    callShell(ready, "markReady", "/dex/home");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    assertFalse(splashShows(ready));

    MainActivity waiting = launch(null).get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    assertTrue(splashShows(waiting));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    assertFalse(splashShows(waiting));
  }

  @Test
  public void pageNavigatesAndOpensRoutes() throws Exception {
    MainActivity activity = launch(null).get();
    callShell(activity, "navigate", "https://app.example/dex/settings");
    assertEquals("https://app.example/dex/settings", loaded(activity));
    // A URL on another host is not loaded, so the settings page stays the last loaded URL.
    callShell(activity, "navigate", "https://elsewhere.example/dex/settings");
    assertEquals("https://app.example/dex/settings", loaded(activity));

    // openRoute starts an activity instead of loading in place; the clear-top and single-top
    // flags, together with the resolved target, show that the link goes back to the running
    // MainActivity rather than to a new one.
    callShell(activity, "openRoute", "dexter://wallet/7");
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
    ResolveInfo target = activity.getPackageManager().resolveActivity(started, 0);
    assertEquals(MainActivity.class.getName(), target.activityInfo.name);
  }

  @Test
  public void linkRules() throws Exception {
    ActivityController<MainActivity> controller = launch(null);
    // A source parameter already in the link is kept rather than replaced with mobile-app.
    assertEquals("https://app.example/dex/wallet/42?source=push", open(controller, "dexter://wallet/42?source=push"));
    assertEquals(HOME, open(controller, "dexter://"));
    // A link whose first segment is already dex does not get a second dex prefix.
    assertEquals("https://app.example/dex/market?source=mobile-app", open(controller, "dexter://dex/market"));
    // Other hosts and non-https schemes load HOME rather than being ignored, since open reset the
    // page to about:blank first.
    assertEquals(HOME, open(controller, "https://elsewhere.example/dex/market"));
    assertEquals(HOME, open(controller, "ftp://app.example/dex/market"));

    MainActivity activity = controller.get();
    // A blank navigate target leaves HOME as the last loaded URL, and an empty openRoute starts no
    // activity.
    callShell(activity, "navigate", " ");
    assertEquals(HOME, loaded(activity));
    callShell(activity, "openRoute", "");
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
