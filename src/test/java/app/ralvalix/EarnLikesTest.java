/*
 * Covers the earn screen, which the main screen opens with after launch: listing tasks, liking
 * one, and the settings that ride along with the task list. A tap must like the item on VK, pay
 * the order's cost on the server and in the toolbar, and reload a shorter list. A repeat claim for
 * the same order must pay nothing. A refused VK token must end the session with the balance
 * untouched.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EarnLikesTest extends AppTestBase {

    @Test
    public void likingATaskPaysItsCostOnceAndReloadsTheList() throws Exception {
        saveSession("ivan_petrov", "555");
        GlavActivity activity = launchMain();
        ListView tasks = (ListView) activity.findViewById(R.id.tasksListView);
        // Two open orders exist for this user in the seed state.
        assertEquals(2, tasks.getAdapter().getCount());
        View first = tasks.getAdapter().getView(0, null, tasks);
        assertEquals("Закат", ((TextView) first.findViewById(R.id.textAdapter)).getText().toString());
        // The cost is shown with a leading plus, as the fragment stores it.
        assertEquals("+3", ((TextView) first.findViewById(R.id.likesView)).getText().toString());

        tapRow(tasks, 0);

        assertEquals("+3 Like", ShadowToast.getTextOfLatestToast());
        // A balance of 100 plus the cost 3 gives 103, shown in the toolbar's balance item.
        assertEquals("103", GlavActivity.toolbar.getMenu().findItem(R.id.balans).getTitle().toString());
        assertEquals(Integer.valueOf(103), server.balance(1));
        ListView reloaded = (ListView) activity.findViewById(R.id.tasksListView);
        // The liked order no longer appears after the reload, leaving one.
        assertEquals(1, reloaded.getAdapter().getCount());
        // the same user is not paid twice for one order
        String again = get("https://backend.example/?v=6&typ=like_task&id=1&pass=555&task_id=1");
        // Result 0 from the backend means nothing was paid.
        assertEquals(0, new JSONObject(again).getJSONObject("response").getInt("result"));
        assertEquals(Integer.valueOf(103), server.balance(1));
    }

    @Test
    public void noTaskShowsThePlaceholder() throws Exception {
        saveSession("idmaria", "777"); // her own order is no task; user 3 withdraws the other one
        get("https://backend.example/?v=6&typ=deletemynews&id=3&pass=3333&iddel=2");
        GlavActivity activity = launchMain();
        // With no task left, the placeholder is visible and the adapter is empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tasksEmptyText).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.tasksListView)).getAdapter().getCount());
    }

    @Test
    public void bonusTextAndBannerSettingTakeEffect() throws Exception {
        saveSession("ivan_petrov", "555");
        GlavActivity activity = launchMain();
        TextView bonus = (TextView) activity.findViewById(R.id.bonusDayText);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        assertEquals("Ежедневный бонус: заходи каждый день и получай лайки", bonus.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerView).getVisibility());

        // The settings are fetched again and re-applied with banner set to 0 to show that they act
        // on the open screen.
        JSONObject settings = new JSONObject(get("https://backend.example/?v=6&typ=tasks&id=1&pass=555")).getJSONObject("reklama");
        GlavActivity.applyServerSettings(settings.put("banner", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.bannerView).getVisibility());
    }

    @Test
    public void vkRefusingTheTokenLogsOut() throws Exception {
        saveSession("ivan_petrov", "555");
        GlavActivity activity = launchMain();
        // VK refuses this token, so the like fails before the backend is asked.
        allClass.accessToken = "expired";
        tapRow((ListView) activity.findViewById(R.id.tasksListView), 0);
        // The session is cleared, MyActivity is started and the server balance stays at 100.
        assertEquals("", allClass.userId);
        assertTrue(nextStartedActivity().getComponent().getClassName().endsWith("MyActivity"));
        assertEquals(Integer.valueOf(100), server.balance(1));
    }
}
