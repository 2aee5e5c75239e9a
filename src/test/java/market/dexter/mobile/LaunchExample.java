/*
 * Drives MainActivity under Robolectric the way a device would. It launches the activity with the
 * first link from the "links" system property, or with a plain launcher intent when none is given.
 * It then fires the page start, commit and finish events by hand on the web view's client, and
 * delivers each further link as a new intent. After every step, report drains the main looper and
 * prints the last loaded URL, the last evaluated script and whether the splash still shows.
 */
package market.dexter.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: does the host's part for MainActivity, as Robolectric hosts it.
 * Run with: mvn -q test -Dtest=LaunchExample -Dlinks="dexter://wallet/42 https://app.example/dex/market"
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
  @Test
  public void start() {
    String[] links = System.getProperty("links", "").trim().split("\\s+");
    Intent launch = links[0].isEmpty()
        ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        : new Intent(Intent.ACTION_VIEW, Uri.parse(links[0]));
    launch.setClassName("market.dexter.mobile", MainActivity.class.getName());
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
    report("launch " + (links[0].isEmpty() ? "(launcher)" : links[0]), controller.get());

    WebView webView = controller.get().getBridge().getWebView();
    WebViewClient client = shadowOf(webView).getWebViewClient();
    String url = shadowOf(webView).getLastLoadedUrl();
    // The shadow web view only records loads, so the page events are sent by hand in the order a
    // real load fires them; the favicon is null because the client here ignores it.
    client.onPageStarted(webView, url, null);
    client.onPageCommitVisible(webView, url);
    client.onPageFinished(webView, url);
    report("page events", controller.get());

    for (int i = 1; i < links.length; i++) {
      controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(links[i])));
      report("new intent " + links[i], controller.get());
    }
  }

  private static void report(String step, MainActivity activity) {
    // Idling first runs work posted by the previous step, so the printed values are settled ones.
    shadowOf(Looper.getMainLooper()).idle();
    ShadowWebView webView = shadowOf(activity.getBridge().getWebView());
    ViewGroup content = activity.findViewById(android.R.id.content);
    System.out.println("== " + step);
    System.out.println("loaded: " + webView.getLastLoadedUrl());
    System.out.println("evaluated: " + webView.getLastEvaluatedJavascript());
    // The web view is the content frame's first child, so a second child means the splash image is
    // still attached.
    System.out.println("splash shows: " + (content.getChildCount() > 1));
  }
}
