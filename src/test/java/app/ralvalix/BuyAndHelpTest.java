package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;

/** Jobs 12 and 13: the payment pages open in the browser; the help page loads in the WebView. */
public class BuyAndHelpTest extends AppTestBase {
    /**
     * The main screen, launched already signed in.
     */
    private GlavActivity activity;

    @Before
    public void signedIn() throws Exception {
        saveSession("ivan_petrov", "555");
        activity = launchMain();
        // Drops the activity start made during launch so later checks see only their own.
        nextStartedActivity();
    }

    @Test
    public void paymentButtonsOpenTheirPagesWithTheUserId() throws Exception {
        pick(activity, R.id.nav_buyLikeVip);
        activity.findViewById(R.id.btnVip).performClick();
        // The button opens the browser, so the page address is the started intent's data.
        String vip = nextStartedActivity().getDataString();
        assertEquals("https://app.example/pay/payvip.php?payvip=1", vip);
        // The page itself is fetched to check the message it serves when no payment has arrived.
        assertTrue(get(vip).contains("Оплата не поступила"));
        activity.findViewById(R.id.btnpaymentView).performClick();
        // The payment page carries the signed-in user's id, 1.
        assertEquals("https://app.example/pay/?id=1", nextStartedActivity().getDataString());

        // Offline, the same button starts nothing and the content frame is swapped for
        // InternetFragment.
        goOffline(activity);
        activity.findViewById(R.id.btnVip).performClick();
        settle();
        assertEquals(null, nextStartedActivity());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof InternetFragment);
    }

    @Test
    public void helpPageShowsOnceLoadedAndTheRoundButtonReloads() {
        pick(activity, R.id.nav_help);
        WebView webView = (WebView) activity.findViewById(R.id.webViewHelp);
        View progress = activity.findViewById(R.id.progressBarHelp);
        assertEquals("https://app.example/help.html", shadowOf(webView).getLastLoadedUrl());
        // The page stays hidden and the progress bar shown until loading ends.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Robolectric does not load pages, so the finished event is sent to the screen's
        // WebViewClient by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://app.example/help.html");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // The round button starts a reload, which hides the page again and shows progress.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        goOffline(activity);
        activity.findViewById(R.id.fab).performClick();
        settle();
        // Offline, the round button replaces the help screen with InternetFragment.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof InternetFragment);
    }
}
