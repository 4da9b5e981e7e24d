/*
 * Exercises the app's background work: the reminder that MyService posts on its timer, the boot
 * broadcast that starts that service, and FirebaseMessageService turning a push into a
 * notification. Reminder tests seed the "visit" time in shared preferences in seconds, build the
 * service, poll for a notification and stop the service afterwards. Push tests call
 * onMessageReceived directly with a data map and read the notification posted under the message
 * id. Assertions on where a notification leads read the intent saved in its PendingIntent.
 */
package app.ralvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Jobs 14-16: the daily reminder, the autostart and the push message. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private ServiceController<MyService> service;

    @After
    public void stopReminder() {
        if (service != null) service.destroy(); // its timer would go on checking every 30 s
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("config_lkeobmen", Context.MODE_PRIVATE);
    }

    /** Starts the service with the given last visit and waits up to 5 s for its timer's reminder. */
    private void remindAfter(long lastVisit) throws Exception {
        // Seconds, matching the division by 1000 in the tests.
        prefs().edit().putLong("visit", lastVisit).commit();
        service = Robolectric.buildService(MyService.class).create();
        // Up to 100 polls of 50 ms, about 5 s, ending early once any notification exists; real
        // sleeping is used because the reminder comes from the service's timer rather than the
        // main looper.
        for (int i = 0; i < 100 && shadowOf(notifications).size() == 0; i++) Thread.sleep(50);
    }

    private static Intent opens(Notification notification) {
        // The notification's contentIntent is a PendingIntent; its saved intent tells which screen
        // or page a tap would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void reminderAfterADayAndAMinute() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // 86400 + 61 = 86461 seconds ago, a day and a minute and a second.
        remindAfter(now - 24 * 60 * 60 - 61);
        Notification reminder = shadowOf(notifications).getNotification(0);
        assertEquals("Ralvalix", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Заходи за новыми заданиями и зарабатывай лайки!", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(GlavActivity.class.getName(), opens(reminder).getComponent().getClassName());
        // The check also moves the stored visit up to at least the current time.
        assertTrue(prefs().getLong("visit", 0) >= now);
    }

    @Test
    public void noReminderAfterARecentVisit() throws Exception {
        // 86400 + 50 = 86450 seconds ago; together with the previous test this puts the reminder
        // threshold between 50 and 61 seconds past a day.
        long recent = System.currentTimeMillis() / 1000 - 24 * 60 * 60 - 50;
        remindAfter(recent);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(recent, prefs().getLong("visit", 0));
    }

    @Test
    public void bootStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper, so it must be idled before the started service can
        // be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void push(String url, String versionCode) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Новости");
        data.put("msg", "Вышло обновление");
        data.put("versionCode", versionCode);
        // Used as the notification id, which is why the tests read notification 7.
        data.put("msgId", "7");
        data.put("url", url);
        Robolectric.buildService(FirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushMessageNotifiesAndOpensItsUrlOrTheMainScreen() {
        // A non-empty url makes the notification open it with a VIEW intent.
        push("https://downloads.example/app.html", "2");
        Notification withUrl = shadowOf(notifications).getNotification(7);
        assertEquals("Новости", withUrl.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Вышло обновление", withUrl.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Intent.ACTION_VIEW, opens(withUrl).getAction());
        assertEquals("https://downloads.example/app.html", opens(withUrl).getDataString());

        // Same message id, so this notification replaces the earlier one; an empty url falls back
        // to the main screen.
        push("", "2");
        assertEquals(GlavActivity.class.getName(), opens(shadowOf(notifications).getNotification(7)).getComponent().getClassName());
    }

    @Test
    public void pushForTheAppsOwnVersionIsNotShown() {
        // A versionCode of "1" posts nothing at all, as both checks below show.
        push("", "1");
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
