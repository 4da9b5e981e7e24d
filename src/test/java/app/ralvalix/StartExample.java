package app.ralvalix;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): Robolectric is the phone. It starts the replacement server, launches the
 * launcher activity, plays the sign-in page's part for the login given as -Dlogin (default
 * ivan_petrov) and prints what the main screen then shows. Not part of the test run.
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(GlavActivity.class).setup();
        settle();
        MyActivity signIn = (MyActivity) launch(MyActivity.class);
        WebView webView = (WebView) signIn.findViewById(R.id.webView);
        String redirect = get(webView.getUrl() + "&login=" + System.getProperty("login", "ivan_petrov"));
        webView.loadUrl(redirect);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);
        settle();
        GlavActivity main = (GlavActivity) launch(GlavActivity.class);

        System.out.println("Title:   " + GlavActivity.toolbar.getTitle());
        System.out.println("User:    " + ((TextView) main.findViewById(R.id.user_name)).getText()
                + " (" + ((TextView) main.findViewById(R.id.txtId)).getText() + ")");
        System.out.println("Balance: " + GlavActivity.toolbar.getMenu().findItem(R.id.balans).getTitle() + " Like");
        System.out.println("VIP:     " + ((TextView) main.findViewById(R.id.my_vip)).getText());
        System.out.println("Earn likes:");
        ListAdapter tasks = ((ListView) main.findViewById(R.id.tasksListView)).getAdapter();
        for (int i = 0; tasks != null && i < tasks.getCount(); i++) {
            android.view.View row = tasks.getView(i, null, null);
            System.out.println("  " + ((TextView) row.findViewById(R.id.textAdapter)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.likesView)).getText());
        }
    }
}
