/*
 * Covers the friend and subscriber boosting screen: a typed VK link is resolved on the server, a
 * confirm dialog names the page or group found, and the positive button opens the promo page in
 * the browser. Each test starts signed in with this drawer item open. Resolved links must yield
 * the target id together with the signed-in user's id, 1. Bad links must end in the matching toast
 * or dialog and start nothing.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BoostFriendsTest extends AppTestBase {
    private GlavActivity activity;

    @Before
    public void openScreen() throws Exception {
        activity = openSignedIn("ivan_petrov", "555", R.id.nav_nakrutka_friends);
    }

    private void send(String link) {
        ((EditText) activity.findViewById(R.id.editPlatUrl)).setText(link);
        activity.findViewById(R.id.btnPlatAddUrl).performClick();
        // Lets the lookup's AsyncTasks and their main-thread results finish before any check.
        settle();
    }

    /** Confirms the dialog and returns the page the browser was asked to open. */
    private String confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The browser intent is the next started activity; its data string is the promo page
        // address.
        return nextStartedActivity().getDataString();
    }

    @Test
    public void userAndGroupLinksOpenThePromoPage() {
        // A numeric id link maps straight to the friends page with id=2.
        send("https://vk.com/id2");
        assertEquals("https://promo-service.example/app/add_friends.php?id=2&user_id=1",
                confirm("Вы хотите накрутить друзей для Мария Смирнова?"));

        send("https://vk.com/public7");
        assertEquals("https://promo-service.example/app/add_group.php?id=7&user_id=1",
                confirm("Вы хотите накрутить подписчиков в группу Клуб любителей котиков?"));

        // A link without a scheme works too; the screen name is resolved by the server to user 3.
        send("vk.com/alex_k");
        assertEquals("https://promo-service.example/app/add_friends.php?id=3&user_id=1",
                confirm("Вы хотите накрутить друзей для Алексей Козлов?"));

        // A group's screen name resolves to the same group 7 as its public link.
        send("https://vk.com/cats_club");
        assertEquals("https://promo-service.example/app/add_group.php?id=7&user_id=1",
                confirm("Вы хотите накрутить подписчиков в группу Клуб любителей котиков?"));
    }

    @Test
    public void badLinksGetTheirMessages() {
        send("");
        assertEquals("Вставьте ссылку на свою страницу \nИли на группу", ShadowToast.getTextOfLatestToast());
        // A link whose host is not VK is rejected before any lookup.
        send("https://example.com/page");
        assertEquals("Не правильная ссылка \n Удалите ее и посмотрите пример", ShadowToast.getTextOfLatestToast());
        // A well-formed id the server does not know gives a different message from a bad link.
        send("https://vk.com/id999");
        assertEquals("Не правильная ссылка \n Обратитесь к админу", ShadowToast.getTextOfLatestToast());
        send("https://vk.com/nobody_here");
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Не правильная ссылка", shadowOf(wrong).getMessage().toString());
        click(wrong, AlertDialog.BUTTON_POSITIVE); // the earlier lookup's target is not promoted
        // No activity was started, so no promo page opened.
        assertEquals(null, nextStartedActivity());
    }
}
