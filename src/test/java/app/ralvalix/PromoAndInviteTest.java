/*
 * Drives the two dialogs of the main screen through helpers. enter() fills a field of the newest
 * dialog, clicks a button and hands back whichever dialog is newest afterwards. That dialog can be
 * a follow-up message or the same dialog with a hint. The promo code credits once and explains an
 * empty, used or unknown code. The invite dialog credits both users for a known id, reopens after
 * an error, and stays away once answered or declined.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 5: the promo code dialog and the "who invited you" dialog of the main screen. */
public class PromoAndInviteTest extends AppTestBase {

    /**
     * Saves the session and writes no_show_invite as given before launch. Passing true keeps the
     * invite dialog away, and false lets it open.
     */
    private GlavActivity signedIn(boolean inviteShown) throws Exception {
        saveSession("ivan_petrov", "555");
        RuntimeEnvironment.getApplication().getSharedPreferences("config_lkeobmen", 0).edit()
                .putBoolean("no_show_invite", inviteShown).commit();
        return launchMain();
    }

    /**
     * The returned dialog may be a new one or the same one; callers read the result from it.
     */
    private static AlertDialog enter(int field, String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        click(dialog, button);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the standard message view of a dialog.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }


    @Test
    public void promoCodeCreditsOnceAndExplainsErrors() throws Exception {
        GlavActivity activity = signedIn(true);
        pick(activity, R.id.nav_promokod);

        // An empty code keeps the dialog up with a hint in promoMsg.
        AlertDialog again = enter(R.id.promoEdit, "", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Введите промокод", ((TextView) again.findViewById(R.id.promoMsg)).getText().toString());

        // A valid code credits 50: 100 + 50 = 150.
        AlertDialog credited = enter(R.id.promoEdit, "WELCOME", AlertDialog.BUTTON_POSITIVE);
        assertEquals("На ваш баланс зачислено \n +50 Like", message(credited));
        assertEquals(Integer.valueOf(150), server.balance(1));

        // After the credit message the menu item has to open a fresh promo dialog.
        pick(activity, R.id.nav_promokod);
        AlertDialog used = enter(R.id.promoEdit, "WELCOME", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Вы уже использовали этот промокод", ((TextView) used.findViewById(R.id.promoMsg)).getText().toString());
        // The error dialog keeps the promoEdit field, so the next code is tried straight from it.
        // Neither error changes the balance.
        AlertDialog unknown = enter(R.id.promoEdit, "NOPE", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Промокод не найден", ((TextView) unknown.findViewById(R.id.promoMsg)).getText().toString());
        assertEquals(Integer.valueOf(150), server.balance(1));
    }

    @Test
    public void inviterIdCreditsBothAndIsNotAskedAgain() throws Exception {
        signedIn(false);
        // Naming friend 2 credits 10 and 20. User 1 goes from 100 to 110 and friend 2 from 300 to
        // 320, and no_show_invite is saved as true.
        AlertDialog bonus = enter(R.id.inviteEditIdDialog, "2", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Тебе зачислено 10 лайков.\nИ другу зачислено 20 лайков .\nПриглашай друзей и получай по 20 лайков за каждого!",
                message(bonus));
        assertEquals(Integer.valueOf(110), server.balance(1));
        assertEquals(Integer.valueOf(320), server.balance(2));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config_lkeobmen", 0).getBoolean("no_show_invite", false));

        allClass.noShowInvite = false; // even so, the server no longer asks: an inviter is named
        // reset() clears the newest dialog, so the null check below sees only dialogs from the
        // relaunch.
        ShadowAlertDialog.reset();
        launchMain();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unknownInviterAsksAgainWithTheServersMessage() throws Exception {
        signedIn(false);
        // An unknown id shows the server's text and credits nothing.
        AlertDialog error = enter(R.id.inviteEditIdDialog, "999", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Пользователь с таким id не найден", message(error));
        assertEquals(Integer.valueOf(100), server.balance(1));
        click(error, AlertDialog.BUTTON_NEGATIVE);
        // the invite dialog is shown again beneath the message
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The invite dialog is second newest, beneath the error message.
        Dialog invite = shown.get(shown.size() - 2);
        assertTrue(invite.isShowing() && invite.findViewById(R.id.inviteEditIdDialog) != null);
    }

    @Test
    public void declineIsNotShownAgain() throws Exception {
        signedIn(false);
        // Declining closes the dialog and also saves no_show_invite as true, so a relaunch shows
        // none.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config_lkeobmen", 0).getBoolean("no_show_invite", false));
        ShadowAlertDialog.reset();
        launchMain();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
