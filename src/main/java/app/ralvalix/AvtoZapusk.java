/*
 * Starts MyService whenever any broadcast reaches this receiver, without checking the intent's
 * action, and logs rather than throws if the start fails.
 */
package app.ralvalix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AvtoZapusk extends BroadcastReceiver//Запуск сервиса при получении широковещательного сообщения
{
    private String logTag = "AvtoZapusk";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Any exception from starting the service is caught below, so the receiver itself
            // never crashes.
            context.startService(new Intent(context, MyService.class));
            Log.d(logTag, "onReceive.Start");
        }
        catch (Exception ex){Log.e(logTag,"onReceive."+ex.toString());}
    }
}
