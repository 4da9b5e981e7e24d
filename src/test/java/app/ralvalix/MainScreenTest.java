package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    @Test
    public void launcherShowsBalanceVipAndEarnScreen() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        saveSession("ivan_petrov", "555");
        GlavActivity activity = launchMain();
        assertEquals("Лайк Обмен", GlavActivity.toolbar.getTitle().toString());
        assertEquals("id:1", ((TextView) activity.findViewById(R.id.txtId)).getText().toString());
        assertEquals("100", allClass.coinCount + "");
        assertEquals("VIP: не активирован", ((TextView) activity.findViewById(R.id.my_vip)).getText().toString());
        ListView tasks = (ListView) activity.findViewById(R.id.tasksListView);
        assertEquals(2, tasks.getAdapter().getCount());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LikeTaskFragment);
    }
}
