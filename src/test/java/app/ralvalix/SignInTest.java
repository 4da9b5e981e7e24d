/*
 * Checks sign-in through the WebView. The activity loads the authorize page, and the stub server
 * answers that address with a redirect. redirectTo() lands the WebView on the redirect and reports
 * the finished page. On success the app registers the user and opens the main screen. A backend
 * refusal or a denied login shows one toast and loads the authorize page again.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    /**
     * Builds and starts the sign-in activity, settles, and returns its WebView, which has loaded
     * the authorize page by then.
     */
    private WebView openSignIn() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        settle();
        return (WebView) activity.findViewById(R.id.webView);
    }

    /** The sign-in page's part: the page redirects, the WebView lands there and reports it. */
    private void redirectTo(WebView webView, String location) {
        webView.loadUrl(location);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, location);
        settle();
    }

    @Test
    public void signInRegistersTheUserAndOpensTheMainScreen() throws Exception {
        WebView webView = openSignIn();
        String authorize = shadowOf(webView).getLastLoadedUrl();
        assertTrue(authorize, authorize.startsWith("https://oauth.vk.com/authorize?"));

        // The stub server answers the authorize address plus a login with the redirect address,
        // which is then fed to the WebView.
        redirectTo(webView, get(authorize + "&login=idmaria"));

        // The redirect fills the user's id, name and avatar. A random password of at least 20
        // characters is made for the account.
        assertEquals("2", allClass.userId);
        assertEquals("Мария Смирнова", allClass.userName);
        assertEquals("https://m.vk.com/images/avatar_2.png", allClass.avatarUrl);
        assertEquals(Integer.valueOf(300), server.balance(2)); // an account the backend already had
        assertTrue(allClass.randomPassword, allClass.randomPassword.length() >= 20);
        Intent next = nextStartedActivity();
        assertEquals(GlavActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registrationTheBackendRefusesShowsTheErrorOnceAndStartsAgain() throws Exception {
        WebView webView = openSignIn();
        String authorize = shadowOf(webView).getLastLoadedUrl();

        redirectTo(webView, get(authorize + "&login=idmaria").replace("user_id=2", "user_id=999")); // no such user on the backend

        // The error toast appears exactly once. The WebView goes back to the authorize page and no
        // screen is started.
        assertEquals("Ошибка авторизации, попробуйте ещё раз", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?"));
        assertEquals(null, nextStartedActivity());
    }

    @Test
    public void deniedSignInAsksForPermissionAndStartsAgain() throws Exception {
        WebView webView = openSignIn();
        String authorize = shadowOf(webView).getLastLoadedUrl();

        redirectTo(webView, get(authorize + "&cancel=1"));

        // A cancelled login asks for access and reloads the authorize page.
        assertEquals("Для работы приложения нужно разрешить доступ к странице ВКонтакте", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?"));
        // No user is set, and the backend still has no account 4.
        assertEquals("", allClass.userId);
        assertEquals(null, server.balance(4));
    }
}
