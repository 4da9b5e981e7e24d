/*
 * Covers the like-boosting screen: a VK link, or none for the user's own items, is loaded as
 * photos or wall posts through the context menu, and tapping a row opens a dialog for price per
 * like and count. A confirmed order must lower the balance in the app and on the server and appear
 * both in the user's orders and in another user's task list. The price and count fields check
 * their input as it is typed, through toasts. Rows are compared by the ids the adapter returns,
 * joined with commas.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BoostLikesTest extends AppTestBase {
    private GlavActivity activity;

    @Before
    public void openBoostScreen() throws Exception {
        activity = openSignedIn("ivan_petrov", "555", R.id.nav_nakrutka);
    }

    /** Types the link and picks photos or wall posts; returns the ids listed. */
    private String load(String link, int menuItem) {
        ((EditText) activity.findViewById(R.id.editUrl)).setText(link);
        pickContextItem(activity, menuItem);
        ListView list = (ListView) activity.findViewById(R.id.adaptView);
        StringBuilder ids = new StringBuilder();
        // An absent adapter counts as no rows, so the result is an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.append(i == 0 ? "" : ",").append(list.getAdapter().getItem(i));
        }
        return ids.toString();
    }

    private EditText[] openPriceDialog(int row) {
        tapRow((ListView) activity.findViewById(R.id.adaptView), row);
        // The dialog's own view is read by child position: the price field at 1 and the count
        // field at 3.
        LinearLayout layout = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return new EditText[]{(EditText) layout.getChildAt(1), (EditText) layout.getChildAt(3)};
    }

    private static String latestMessage() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void orderOnAPhotoLowersTheBalance() throws Exception {
        // An empty link loads the signed-in user's own photos.
        assertEquals("101,102,103", load("", R.id.itemGetPhoto));
        EditText[] inputs = openPriceDialog(1);
        // The dialog opens with price 2 and count 50.
        assertEquals("2", inputs[0].getText().toString());
        assertEquals("50", inputs[1].getText().toString());
        // Count 10 at price 2 costs 20, so the balance of 100 becomes 80.
        inputs[1].setText("10");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Накрутка добавлена", latestMessage());
        assertEquals(80, allClass.likeBalance);
        assertEquals(Integer.valueOf(80), server.balance(1));
        JSONObject order = new JSONObject(get("https://backend.example/?v=6&typ=mynews&id=1&pass=555"))
                .getJSONObject("response").getJSONArray("news").getJSONObject(0);
        assertEquals("https://vk.com/photo1_102", order.getString("url"));
        // The order is read back through another user's session: it must come last in that task
        // list.
        JSONArray tasks = new JSONObject(get("https://backend.example/?v=6&typ=tasks&id=2&pass=2222")).getJSONObject("response").getJSONArray("tasks");
        assertEquals("Горы", tasks.getJSONObject(tasks.length() - 1).getString("txt")); // the photo's short text goes with the order

        inputs = openPriceDialog(1);
        // An empty count stops the order with a toast, and the server balance stays at 80.
        inputs[1].setText("");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Укажите кол-во лайков", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(80), server.balance(1)); // no second order with the last count
    }

    @Test
    public void everyLinkFormLoadsItsOwner() {
        // Each form must reach the same owner: a numeric id, a screen name with a query string, a
        // public id, a group screen name, and a photo link whose owner part is taken.
        assertEquals("201,202", load("https://vk.com/id2", R.id.itemGetPhoto));
        assertEquals("201,202", load("vk.com/idmaria?from=search", R.id.itemGetPhoto));
        assertEquals("701,702", load("https://vk.com/public7", R.id.itemGetPhoto));
        assertEquals("701,702", load("https://vk.com/cats_club", R.id.itemGetPhoto));
        assertEquals("201,202", load("https://vk.com/photo2_202", R.id.itemGetPhoto));
        assertEquals("1,2", load("https://vk.com/wall-7_2", R.id.itemGetWall));
        assertEquals("1,2,3", load("", R.id.itemGetWall));
        // An unknown screen name leaves no rows and shows the wrong-link dialog.
        assertEquals("", load("https://vk.com/nobody_here", R.id.itemGetPhoto));
        assertEquals("Не правильная ссылка", latestMessage());
    }

    @Test
    public void wallPostsShowTheirOwnOrRepostedText() {
        load("", R.id.itemGetWall);
        ListView list = (ListView) activity.findViewById(R.id.adaptView);
        // The third post is a repost; its shown text is the reposted one.
        TextView repost = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.textAdapter);
        assertEquals("Кот дня", repost.getText().toString());
        // A post that names "attachments" in its text but has none fails to parse: it is left out whole.
        assertEquals("1", load("https://vk.com/wall2_1", R.id.itemGetWall));
    }

    @Test
    public void priceAndCountChecks() {
        load("", R.id.itemGetPhoto);
        EditText[] inputs = openPriceDialog(0);

        // A price below 2 is reset to 2 as soon as it is typed.
        inputs[0].setText("1");
        assertEquals("Минимальная цена 2 лайка за 1 лайк", ShadowToast.getTextOfLatestToast());
        assertEquals("2", inputs[0].getText().toString());

        // 60 likes at price 2 would cost 120 of 100; the toast offers 100 / 2 = 50 likes, costing
        // 100.
        inputs[1].setText("60");
        assertEquals("Хватит только на 50 лайков\n Будет снято 100 лайков", ShadowToast.getTextOfLatestToast());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The balance is untouched, so the over-budget order was not placed.
        assertEquals(Integer.valueOf(100), server.balance(1)); // nothing ordered, the dialog is asked again

        inputs = openPriceDialog(0);
        // A price of 101 alone exceeds the balance of 100.
        inputs[0].setText("101");
        assertEquals("Недостаточно лайков на балансе", ShadowToast.getTextOfLatestToast());
    }
}
