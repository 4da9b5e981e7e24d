package app.ralvalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** Starts the replacement server with its seed state and clears the app's session before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // The background part of each AsyncTask waits until settle(): the network answers after
        // the screen has been laid out, as it does on a phone.
        network.clear();
        ShadowPausedAsyncTask.overrideExecutor(network::add);
        allClass.userId = "";
        allClass.accessToken = "";
        allClass.userName = "";
        allClass.randomPassword = "";
        allClass.noShowInvite = false;
        allClass.redirectPending = false;
        allClass.likeBalance = 0;
        allClass.premium = false;
        allClass.bonusDay = "";
    }

    private static final List<Runnable> network = new ArrayList<>();

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and then every pending AsyncTask run until nothing is left to do (at most 100 tasks). */
    protected static void settle() {
        idle();
        for (int i = 0; i < 100 && !network.isEmpty(); i++) {
            network.remove(0).run();
            idle();
        }
    }

    protected static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (connection.getResponseCode() == 302) return connection.getHeaderField("Location");
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Signs the VK user in on the server and saves the session as the app saves it. */
    protected static void saveSession(String login, String pass) throws Exception {
        String redirect = get("https://oauth.vk.com/authorize?login=" + login);
        String token = redirect.substring(redirect.indexOf("access_token=") + 13, redirect.indexOf("&"));
        String userId = redirect.substring(redirect.indexOf("user_id=") + 8);
        get("https://service.example/?v=6&typ=reguser&id=" + userId + "&pass=" + pass + "&device=test");
        RuntimeEnvironment.getApplication().getSharedPreferences("config_lkeobmen", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("access_token", token).putString("user_name", login)
                .putString("pass", pass).putBoolean("no_show_invite", true).commit();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    protected static void click(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        settle();
    }

    /** Starts the activity the app last asked for, as the phone would. */
    protected static Activity launch(Class<? extends Activity> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Takes the phone off the network. */
    protected static void goOffline(Activity activity) {
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Picks a drawer item, as the user does. */
    protected static void pick(GlavActivity activity, int itemId) {
        android.support.design.widget.NavigationView navigation =
                (android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        settle();
    }

    /** Taps a row of a list. */
    protected static void tapRow(android.widget.ListView list, int position) {
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Picks an item of the context menu the screen opened. */
    protected static void pickContextItem(Activity activity, int itemId) {
        activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, new org.robolectric.fakes.RoboMenuItem(itemId));
        settle();
    }

    /** Signs the user in, opens the main screen and the drawer item, and drops what the launch started. */
    protected static GlavActivity openSignedIn(String login, String pass, int itemId) throws Exception {
        saveSession(login, pass);
        GlavActivity activity = launchMain();
        pick(activity, itemId);
        while (nextStartedActivity() != null) {
        }
        return activity;
    }

    protected static GlavActivity launchMain() {
        ActivityController<GlavActivity> controller = Robolectric.buildActivity(GlavActivity.class).setup();
        settle();
        return controller.get();
    }
}
