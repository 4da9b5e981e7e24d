/*
 * Checks the drawer and toolbar of the main screen. Each drawer item puts its fragment into the
 * content frame and sets the toolbar title. Going offline shows the internet screen instead.
 * Contact and balance open browser pages. Copy id fills the clipboard. Change account clears the
 * user and opens sign-in. Exit and back both ask first, and only a confirmed exit starts the home
 * screen. Every test starts from the signed-in launch made in signedIn().
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTestBase {
    private GlavActivity activity;

    @Before
    public void signedIn() throws Exception {
        saveSession("ivan_petrov", "555");
        activity = launchMain();
        nextStartedActivity(); // drop what the launch itself started
    }

    /**
     * Shortcut for the base class's pick on this test's activity.
     */
    private void pick(int itemId) {
        pick(activity, itemId);
    }

    /**
     * The fragment held in the content frame is the screen now shown.
     */
    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void everyDrawerItemOpensItsScreen() {
        // Each row is a drawer item, its fragment class and its toolbar title. The earn screen
        // comes last, so the loop ends back on the screen the launch showed.
        Object[][] screens = {
                {R.id.nav_nakrutka, LikeFragment.class, "Накрутить лайки"},
                {R.id.nav_nakrutka_friends, VkPromoFragment.class, "Накрутить друзей и подписчиков"},
                {R.id.nav_dobavlenye, MyNewsFragment.class, "Мои накрутки"},
                {R.id.nav_lider, BestPhotoFragment.class, "Лидер дня"},
                {R.id.nav_invite, FriendInviteFragment.class, "Пригласить друга"},
                {R.id.nav_buyLikeVip, BuyLikesFragment.class, "Купить лайки и VIP"},
                {R.id.nav_help, HelpFragment.class, "Помощь"},
                {R.id.nav_zarabotok, LikeTaskFragment.class, "Заработать лайки"}};
        for (Object[] screen : screens) {
            pick((Integer) screen[0]);
            assertEquals(screen[1], shown().getClass());
            assertEquals(screen[2], GlavActivity.toolbar.getTitle().toString());
        }
    }

    @Test
    public void offlineShowsTheInternetScreen() {
        // Once offline, a drawer pick shows the internet screen rather than the chosen one.
        goOffline(activity);
        pick(R.id.nav_lider);
        assertTrue(shown() instanceof InternetFragment);
    }

    @Test
    public void contactAndStatsOpenTheBrowser() {
        pick(R.id.nav_email_admin);
        Intent contact = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("https://profile.example/developer", contact.getDataString());

        // The balance item of the toolbar menu opens the stats page for user 1.
        shadowOf(activity).clickMenuItem(R.id.balans);
        assertEquals("https://backend.example/stats/?id=1", nextStartedActivity().getDataString());
    }

    @Test
    public void copyIdPutsItOnTheClipboard() {
        // Copying puts the bare id on the clipboard and confirms it with a toast.
        activity.findViewById(R.id.btnCopyId).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ID:1 скопирован", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeAccountLogsOutAndOpensSignIn() {
        pick(R.id.nav_changeUser);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", allClass.userId);
        // The default "?" tells a missing key apart from the emptied token that logging out
        // leaves.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("config_lkeobmen", 0).getString("access_token", "?"));
        assertEquals(MyActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitAndBackAskBeforeGoingHome() {
        pick(R.id.nav_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы действительно хотите выйти?", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Confirming exit starts the home screen.
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Back is sent as a down and an up event. The pair brings a second confirm dialog,
        // distinct from the first.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(back != dialog && back.isShowing());
        // Declining that dialog starts nothing.
        click(back, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(null, nextStartedActivity());
    }
}
