/*
 * A started service that, every 30 seconds, reads the last visit time from private preferences
 * into allClass.lastVisitTime. When more than a day and a minute has passed since then, it stores
 * the current time and posts a notification that opens GlavActivity. The timer task calls
 * loadSettings, which calls checkDailyVisit, which in turn calls saveSettings and
 * showNotification, so the stored time is what limits the reminder to about once a day. prefs is
 * assigned in onCreate before the timer is scheduled, and the first run starts at once. Binding is
 * not supported.
 */
package app.ralvalix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {


    private Context appContext;
    String tag = "MyService";
    private static SharedPreferences prefs;
    private WeakReference<MyService> selfRef;
//Служит для автоматической проверки уведомлений
    private Timer timer;
    /**
     * A TimerTask can be scheduled only once, so it is scheduled a single time, in onCreate.
     */
    private final TimerTask periodicTask = new TimerTask()
    {
        @Override
        public void run()
        {
                loadSettings();
        }
    };

    private void showNotification(String title, String text, PendingIntent pendingIntent, int idNotify )//Созадём уведомление
    {
        try {
            Notification notification = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{0, 200, 200, 300})//Вибрация
                    .setLights(Color.RED, 300, 300)//Led Индикатор
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(title)
                    .setWhen(0L)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);//Получение сервиса, который будет выводить уведомление
            notificationManager.notify(idNotify, notification);//Вывод уведомлений
        } catch (Exception e) {
            Log.e(tag, "buildNotification . " + e.toString());
        }
    }

    private void saveSettings() {
        try {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong("visit", allClass.lastVisitTime);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next tick already reads the new time.
            ed.apply();
        } catch (Exception e) {
            Log.e(tag, "saveSettings . " + e.toString());
        }
    }

    private void loadSettings() {
        try {
            // The default of 0 means a first run always passes the one-day check and notifies
            // immediately.
            allClass.lastVisitTime = prefs.getLong("visit", 0);//Время последнего визита
            checkDailyVisit();
        } catch (Exception e) {
            Log.e(tag, "getSettings . " + e.toString());
        }
    }

    void checkDailyVisit() {
        try {
            // Seconds since the epoch, the same unit as lastVisitTime.
            long visitTime = (System.currentTimeMillis() / 1000);
            // The threshold is 86,460 seconds: a visit stored at 1,000,000 triggers a reminder
            // only once the current time exceeds 1,086,460.
            if (visitTime - (60 * 60 * 24 + 60) > allClass.lastVisitTime)//Прошло больше суток и минуты с последнего визита
            {
                // The time is stored before the notification is built, so the following ticks will
                // not notify again.
                allClass.lastVisitTime = visitTime;
                saveSettings();
                Intent intent = new Intent(getApplication(), GlavActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 and notification id 0 mean each reminder replaces the previous
                // one.
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
                showNotification(getString(R.string.app_name), getString(R.string.visitText), pendingIntent, 0);
            }
        } catch (Exception e) {
            Log.e(tag, "saveSettings . " + e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try
        {
            Log.d(tag, "created");
            appContext = getApplicationContext();
            selfRef = new WeakReference<>(this);
            prefs = getSharedPreferences("config_lkeobmen", MODE_PRIVATE);
            timer = new Timer();
            // The first run is immediate, then every 30,000 ms on the timer's own background
            // thread.
            timer.schedule(periodicTask, 0, 30000);//Периодически будет вызываться каждые 30 секунд
        }
        catch (Exception e){Log.e(tag,"onCreate . "+e.toString());}
    }

    @Override
    public void onDestroy() {
        try
        {
            // Cancelling the timer ends its thread, so no further checks run after the service is
            // destroyed.
            timer.cancel();//При закрытии будем уничтожать свой поток
            periodicTask.cancel();//При закрытии отменяем задачу таймера
        } catch (Exception e) {
            Log.e(tag, "onDestroy" + e.toString());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
