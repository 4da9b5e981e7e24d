package app.ralvalix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessageService extends FirebaseMessagingService//Класс показывает уведомления от сервера
{
    private void showNotification(String title, String text, PendingIntent pendingIntent, int idNotify)//Созадём уведомление
    {
        try
        {
            Notification notification = new NotificationCompat.Builder(this)
                    .setAutoCancel(false)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{0, 200, 200, 300})//Вибрация
                    .setLights(Color.RED, 300, 300)//Led Индикатор
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0L)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .build();

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);//Получение сервиса, который будет выводить уведомление
            notificationManager.notify(idNotify, notification);//Вывод уведомлений
        }
        catch (Exception e){Log.e("FirebaseMessageService","buildNotification"+e.toString());}
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)//Функция получения сообщений от сервера
    {
        super.onMessageReceived(remoteMessage);
        try
        {
            if (remoteMessage != null)//Если сообщение не пусто
            {
                String title = remoteMessage.getData().get("title");//Получаем заголовок сообщения
                String msg = remoteMessage.getData().get("msg");//Получаем само сообщение
                int versionCode = Integer.parseInt(remoteMessage.getData().get("versionCode"));//Получаем версию кода из сообщения
                int idNotify = Integer.parseInt(remoteMessage.getData().get("msgId"));// Получаем id уведомления
                String img_url;
                if (remoteMessage.getData().get("img_url") != null)
                    img_url = remoteMessage.getData().get("img_url");
                String urlPost;
                if (!remoteMessage.getData().get("url").equals(""))
                    urlPost = remoteMessage.getData().get("url");
                else
                    urlPost = null;

                Intent intent;
                if (urlPost != null)//Если нам пришла ссылка
                {
                    Uri uri = Uri.parse(urlPost);
                    intent = new Intent(Intent.ACTION_VIEW, uri);//Указываем что основное действие это - открыть интернет, а uri - это Ссылка на которую мы будем переходить
                }
                else //Иначе открываем главное активити
                    intent = new Intent(getApplication(), GlavActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, intent, 0);
                if (versionCode != this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode)//Показываем уведомление, только если версия приложения отличается от указанной в сообщении
                    showNotification(title, msg, pendingIntent, idNotify);//Вызываем функцию с нашим уведомлением
            }
        } catch (Exception e)
        {
            Log.e("FirebaseMessageService", "onMessageReceived" + e.toString());
        }
    }
}
