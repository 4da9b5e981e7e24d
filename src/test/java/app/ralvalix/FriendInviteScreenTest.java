/*
 * Checks the invite-a-friend screen, where a signed-in user types the id of the friend who invited
 * them to claim a bonus. Each check goes through the screen's field and button. It then reads the
 * alert dialog the click leads to. It compares that message and the resulting balances in the
 * app's shared fields and on the stub server.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FriendInviteScreenTest extends AppTestBase {
    private GlavActivity activity;

    @Before
    public void openScreen() throws Exception {
        activity = openSignedIn("ivan_petrov", "555", R.id.nav_invite);
    }

    /**
     * Types the id, presses the bonus button and settles before reading. It returns the message of
     * the newest alert dialog, so each call sees the dialog its own click opened.
     */
    private String claim(String friendId) {
        ((EditText) activity.findViewById(R.id.friendEditId)).setText(friendId);
        activity.findViewById(R.id.btnGetBonusFriend).performClick();
        settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void inviterIdCreditsBothUsers() {
        String own = ((TextView) activity.findViewById(R.id.txtGetFriend)).getText().toString();
        assertTrue(own, own.contains("вводят твой id 1 на этой странице"));

        // Worked numbers: this user starts at 100 likes and gets 10, giving 110. Friend 2 starts
        // at 300 and gets 20, giving 320.
        assertEquals("Тебе зачислено 10 лайков. \n И другу зачислено 20 лайков.", claim("2"));
        assertEquals(110, allClass.likeBalance);
        assertEquals(Integer.valueOf(320), server.balance(2));
        // A second claim is refused whatever id is given, so friend 3 keeps its 50.
        assertEquals("Вы уже получили бонус за приглашение", claim("3"));
        assertEquals(Integer.valueOf(50), server.balance(3));
    }

    @Test
    public void emptyAndOwnIdGetTheirMessages() {
        assertEquals("Введи id друга который тебя пригласил", claim(""));
        assertEquals("Нельзя вставлять свой id. \n Здесь нужно вводить ID друга, который тебя пригласил", claim("1"));
        assertEquals("Пользователь с таким id не найден", claim("4"));
        assertEquals(Integer.valueOf(100), server.balance(1));
    }
}
