/*
 * Checks the my-orders screen. Orders are placed on the backend, and the list is read row by row
 * through its adapter. A row's context menu opens the order in the browser or deletes it. Deleting
 * refunds the unspent likes to the balance on the server and in the app. The round button reloads
 * the list.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyOrdersTest extends AppTestBase {

    /**
     * Builds the row view fresh from the adapter and reads one TextView from it, so rows need not
     * be on screen.
     */
    private static String row(ListView list, int position, int field) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
    }

    @Test
    public void ordersAreListedOpenedAndDeletedWithARefund() throws Exception {
        // Two orders go to the backend before launch. Photo 101 asks for 10 likes at 2 each (20),
        // and post 2 for 5 likes at 3 each (15). Together they take the balance from 100 to 65.
        saveSession("ivan_petrov", "555");
        get("https://backend.example/?v=6&typ=addUrl&id=1&pass=555&item_id=101&owner_id=1&cost=2&type=photo&likes=10&img=&txt=");
        get("https://backend.example/?v=6&typ=addUrl&id=1&pass=555&item_id=2&owner_id=1&cost=3&type=post&likes=5&img=&txt=");
        GlavActivity activity = launchMain();
        pick(activity, R.id.nav_dobavlenye);
        ListView list = (ListView) activity.findViewById(R.id.MyNewslistView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("https://vk.com/photo1_101", row(list, 0, R.id.TitleHistoryView));
        assertEquals("Поставлено 0 из 10 лайков по 2", row(list, 0, R.id.TextHistoryView));

        tapRow(list, 1);
        pickContextItem(activity, R.id.itemHistoryOpen);
        assertEquals("https://vk.com/wall1_2", nextStartedActivity().getDataString());

        tapRow(list, 0);
        pickContextItem(activity, R.id.itemHistoryDelete);
        assertEquals("Удалено, лайки возвращены на баланс", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("https://vk.com/wall1_2", row(list, 0, R.id.TitleHistoryView));
        // Deleting the photo order with 0 of its 10 placed refunds its 20: 65 + 20 = 85, that is
        // 100 - 15, on both sides.
        assertEquals(Integer.valueOf(100 - 15), server.balance(1));
        assertEquals(100 - 15, allClass.likeBalance);
    }

    @Test
    public void noOrdersShowThePlaceholderAndTheRoundButtonReloads() throws Exception {
        saveSession("ivan_petrov", "555");
        GlavActivity activity = launchMain();
        pick(activity, R.id.nav_dobavlenye);
        ListView list = (ListView) activity.findViewById(R.id.MyNewslistView);
        // With no orders the list holds a single placeholder row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Накруток пока нет", row(list, 0, R.id.TitleHistoryView));

        get("https://backend.example/?v=6&typ=addUrl&id=1&pass=555&item_id=103&owner_id=1&cost=2&type=photo&likes=1&img=&txt=");
        // An order added after the list loaded shows up only once the round button reloads it.
        activity.findViewById(R.id.fab).performClick();
        settle();
        list = (ListView) activity.findViewById(R.id.MyNewslistView);
        assertEquals("https://vk.com/photo1_103", row(list, 0, R.id.TitleHistoryView));
    }
}
