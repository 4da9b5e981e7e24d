/*
 * Checks the leader-of-the-day screen. Tapping the leader's photo likes it and reloads the like
 * count shown. A captcha dialog can stand between the tap and the like, and it repeats until the
 * right code is entered. The buy dialog makes the user the leader for likes or sends them to pay
 * in rubles. The buy dialog offers the likes price only when the balance covers it. Every case
 * reads the result from toasts, the count line, the shared fields and the intents started.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LeaderTest extends AppTestBase {

    private static String likesLine(GlavActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewLider)).getText().toString();
    }

    @Test
    public void tappingThePhotoLikesItAndReloadsTheLeader() throws Exception {
        GlavActivity activity = openSignedIn("ivan_petrov", "555", R.id.nav_lider);
        assertEquals("Лидер дня набрал 0 лайков", likesLine(activity));

        activity.findViewById(R.id.imgLider).performClick();
        settle();
        assertEquals("Ваш голос засчитан", ShadowToast.getTextOfLatestToast());
        assertEquals("Лидер дня набрал 1 лайков", likesLine(activity));

        activity.findViewById(R.id.button_who_lider).performClick();
        // The leader here is user 3, so the who-is-leader button opens that profile.
        assertEquals("https://m.vk.com/id3", nextStartedActivity().getDataString());
    }

    @Test
    public void captchaDialogTakesTheCodeAndTheLikeGoesThrough() throws Exception {
        GlavActivity activity = openSignedIn("ivan_petrov", "555", R.id.nav_lider);
        get("https://api.vk.com/method/likes.add?type=photo&owner_id=2&item_id=201&access_token=" + allClass.accessToken);

        // A like was sent directly just before, so this tap is answered with the captcha dialog
        // instead of the toast, and the count stays at 0.
        activity.findViewById(R.id.imgLider).performClick();
        settle();
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Лидер дня набрал 0 лайков", likesLine(activity));
        assertEquals("Введите код", shadowOf(captcha).getTitle().toString());
        ((EditText) ((LinearLayout) shadowOf(captcha).getView()).getChildAt(2)).setText("wrong");
        // The code field is child 2 of the dialog's LinearLayout, and the negative button submits
        // it. A wrong code brings a fresh dialog, checked by identity below, and adds no like.
        click(captcha, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != captcha);
        assertEquals("Лидер дня набрал 0 лайков", likesLine(activity));

        ((EditText) ((LinearLayout) shadowOf(again).getView()).getChildAt(2)).setText(server.captchaKey());
        // With the stub server's own key the like goes through: the toast appears and the count
        // moves from 0 to 1.
        click(again, AlertDialog.BUTTON_NEGATIVE);

        assertEquals("Ваш голос засчитан", ShadowToast.getTextOfLatestToast());
        assertEquals("Лидер дня набрал 1 лайков", likesLine(activity));
    }

    @Test
    public void buyingWithLikesMakesTheUserTheLeader() throws Exception {
        GlavActivity activity = openSignedIn("ivan_petrov", "555", R.id.nav_lider);
        activity.findViewById(R.id.button_buy_mesto).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer shows both prices, 50 rubles on the positive button and 100 likes on the
        // negative one.
        assertEquals("Купить за 50 руб.", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Купить за 100 лайков", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Paying 100 likes from a balance of 100 leaves 0 and makes user 1 the leader with photo
        // 101.
        click(offer, AlertDialog.BUTTON_NEGATIVE);

        assertEquals("Теперь вы лидер дня!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, allClass.likeBalance);
        assertEquals("1", allClass.liderId);
        assertEquals("101", allClass.liderItem);
        activity.findViewById(R.id.button_who_lider).performClick();
        assertEquals("https://m.vk.com/id1", nextStartedActivity().getDataString());
    }

    @Test
    public void withTooFewLikesOnlyRublesAreOffered() throws Exception {
        GlavActivity activity = openSignedIn("alex_k", "3333", R.id.nav_lider);
        activity.findViewById(R.id.button_buy_mesto).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // This user has 50 likes, below the 100 the likes price needs, so only the ruble button
        // stays visible.
        assertTrue(offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        // Rubles are paid on the backend's page, opened with the user's id, photo address and
        // leader item 301.
        click(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://backend.example/?v=6&typ=buyliderrub&id=3&user_photo=https%3A%2F%2Fm.vk.com%2Fimages%2Favatar_3.png&lider_item=301",
                nextStartedActivity().getDataString());
    }
}
