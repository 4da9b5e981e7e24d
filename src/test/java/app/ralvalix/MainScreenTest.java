/*
 * Checks what the launcher activity does once a session is saved. It shows the toolbar title, id,
 * balance and VIP line. It puts the earn screen with its task list up first. It subscribes to the
 * push topic and starts the service. It shows the invite dialog only while no_show_invite is
 * false. Further checks cover the branches for a missing session and an account the server no
 * longer knows. The last test drives the static updateBalanceTitles() through the Russian plural
 * forms of the VIP time left.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestBase {

    private static String vipLine(GlavActivity activity) {
        return ((TextView) activity.findViewById(R.id.my_vip)).getText().toString();
    }

    @Test
    public void launcherShowsBalanceVipAndEarnScreen() throws Exception {
        // Saving a session for user 3 before launch sends the launcher straight to the main
        // screen.
        saveSession("alex_k", "3333");
        GlavActivity activity = launchMain();

        assertEquals("Ralvalix", GlavActivity.toolbar.getTitle().toString());
        assertEquals("id:3", ((TextView) activity.findViewById(R.id.txtId)).getText().toString());
        assertEquals("50", GlavActivity.toolbar.getMenu().findItem(R.id.balans).getTitle().toString());
        assertTrue(vipLine(activity), vipLine(activity).matches("VIP: осталось [23] дня")); // 3 days less the seconds gone by
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LikeTaskFragment);
        assertEquals(1, ((ListView) activity.findViewById(R.id.tasksListView)).getAdapter().getCount());
        // Launch also subscribes to the all_users topic and starts MyService.
        assertTrue(FirebaseMessaging.getInstance().topics().contains("all_users"));
        assertEquals(MyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog()); // invite dialog already dismissed once
    }

    @Test
    public void noSavedUserOpensSignIn() {
        Robolectric.buildActivity(GlavActivity.class).setup();
        settle();
        // With no saved session the launcher opens the sign-in activity instead.
        assertEquals(MyActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountUnknownToTheServerShowsTheAuthorizeMessage() throws Exception {
        saveSession("ivan_petrov", "555");
        stubserver.StubServer.start(); // the server forgets the account: get_my_pass answers false
        GlavActivity activity = launchMain();
        assertEquals("Не удалось получить баланс, авторизуйтесь заново", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Without a balance there is no VIP data, so the VIP line stays empty.
        assertEquals("", vipLine(activity));
    }

    @Test
    public void inviteDialogShownWhileNoInviterNamed() throws Exception {
        // Setting no_show_invite to false before launch makes the invite dialog open with its id
        // field.
        saveSession("ivan_petrov", "555");
        RuntimeEnvironment.getApplication().getSharedPreferences("config_lkeobmen", 0).edit()
                .putBoolean("no_show_invite", false).commit();
        launchMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.inviteEditIdDialog) != null);
    }

    /** The VIP line words the time left in minutes, hours or days with the Russian plural forms. */
    @Test
    public void vipLineWording() throws Exception {
        saveSession("ivan_petrov", "555");
        GlavActivity activity = launchMain();
        // premium is set after launch and updateBalanceTitles() runs for each case, so every check
        // redraws the line from the shared fields alone.
        allClass.premium = true;
        // Pairs of minutes left and expected line: 1 and 21 take the singular, 3 and 22 the few
        // form, 11 and 5 the many form. 60 minutes reads as 1 hour and 1440 as 1 day.
        String[][] cases = {
                {"1", "VIP: осталось 1 минута"}, {"3", "VIP: осталось 3 минуты"}, {"11", "VIP: осталось 11 минут"},
                {"21", "VIP: осталось 21 минута"}, {"60", "VIP: осталось 1 час"}, {"180", "VIP: осталось 3 часа"},
                {"300", "VIP: осталось 5 часов"}, {"1320", "VIP: осталось 22 часа"}, {"1440", "VIP: осталось 1 день"},
                {"5760", "VIP: осталось 4 дня"}, {"7200", "VIP: осталось 5 дней"}, {"30240", "VIP: осталось 21 день"}};
        for (String[] c : cases) {
            // End time is now plus the minutes plus 30 seconds. For 3 that is now + 210 s, so the
            // count does not slip to the lower number while the check runs.
            allClass.vipEndTime = (int) (System.currentTimeMillis() / 1000L) + Integer.parseInt(c[0]) * 60 + 30;
            GlavActivity.updateBalanceTitles();
            assertEquals(c[1], vipLine(activity));
        }
        allClass.premium = false;
        GlavActivity.updateBalanceTitles();
        // Without premium the line reads not activated, whatever the end time.
        assertEquals("VIP: не активирован", vipLine(activity));
    }
}
