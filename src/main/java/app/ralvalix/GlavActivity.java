/*
 * Runs the app's main screen: a navigation drawer whose items swap reusable fragments into one
 * content frame, a toolbar menu showing the like balance, and a floating button that reloads the
 * current screen. Static fields (appContext, prefs, instance, optionsMenu) let the static helpers
 * and nested AsyncTask classes reach the activity, so onCreate must have run before they are used.
 * On each resume, loadSettings reads the stored identity from SharedPreferences and opens the
 * login activity for any missing credential. BalanceTask then fetches balance and VIP state, and
 * updateBalanceTitles renders them. The other tasks make HTTP GETs for the invite check, the
 * friend invite, the promo code and the version check, and report results through shared dialog
 * helpers; messageText carries error text into a reopened promo dialog.
 */
package app.ralvalix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.firebase.messaging.FirebaseMessaging;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.URLEncoder;

public class GlavActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Declare our Views, so we can access them later
    public static Toolbar toolbar;
    /**
     * Public and static so it is reachable without an activity reference. Its click handler is set
     * in onCreate and chooses its action from currentNavItem.
     */
    public static FloatingActionButton fab;
    /**
     * Id of the last drawer item that opened a content screen. It starts at 0, which matches no
     * case in the fab handler, so the button does nothing until such an item is chosen. Being
     * static, it survives activity recreation within the same process.
     */
    private static int currentNavItem = 0;
    private DrawerLayout drawerLayout;
    /**
     * The fragment fields below are created once in onCreate and reused on every navigation, so
     * each screen keeps the same instance while this activity lives.
     */
    private LikeTaskFragment earnFragment;
    private LikeFragment boostFragment;
    private MyNewsFragment addFragment;
    private BuyLikesFragment buyVipFragment;
    private HelpFragment helpFragment;
    private BestPhotoFragment leaderFragment;
    private VkPromoFragment friendsFragment;
    private FriendInviteFragment inviteFragment;

    // Имя класса для отладки
    private static String TAG ="GlavActivity";

    /**
     * Application context rather than the activity. It is used for toasts, the clipboard and
     * starting the login activity, which is why openLoginActivity must add FLAG_ACTIVITY_NEW_TASK.
     */
    public  static Context appContext;
    /**
     * Only one dialog is tracked. A second showProgress call overwrites the reference, so
     * hideProgress dismisses only the most recent one.
     */
    private static ProgressDialog progressDialog=null ;
    /**
     * Set in onCreateOptionsMenu. While it is null, updateBalanceTitles updates the VIP text but
     * skips the balance item.
     */
    private static Menu optionsMenu;
    private static SharedPreferences prefs;
    /**
     * Rebound every time showPromoDialog runs, so the OK handler reads the field of the dialog
     * currently on screen.
     */
    private static EditText promoEdit;
    /**
     * Error text that showPromoDialog puts into its promoMsg view. It is cleared only when the OK
     * button of showMessageDialog is pressed, so a stale error reappears if the promo dialog is
     * reopened before that.
     */
    private static String messageText = "";
    /**
     * Activity reference assigned near the end of onCreate. The dialog builders need a
     * window-capable context, and isNetworkAvailable and updateVipTitle read system services and
     * views through it.
     */
    private static GlavActivity instance = null;

    // Показать диалоговое окно с сообщением во время загрузки
    public static void showProgress(Context context, String title, String message) {
        // The last argument makes the spinner indeterminate, and setCancelable lets the back key
        // dismiss it. Any failure, such as a context that cannot host a window, is only logged.
        try {
            progressDialog = ProgressDialog.show( context, title, message, true );
            progressDialog.setCancelable(true);
        }
        catch( Exception e ) {
            Log.e( TAG, "Функция processStart " + e.toString());
        }
    }

    //*******************************************************************************************
    // Отслеживание событий
    //*******************************************************************************************
    public static void trackEvent( Context ctx, String category, String action, String label) {
        try {
            // A new tracker is built on every call and stored in allClass.tracker, then one event
            // hit with category, action and label is sent. Exceptions are logged, so analytics
            // failures never reach the caller.
            allClass.tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance( ctx ).newTracker("UA-XXXXXXXX-X");
            allClass.tracker.send( new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory( category ).setAction( action ).setLabel( label ).build());
        }
        catch (Exception e) {
            Log.e( TAG, "Функция googleAnalitics . " + e.toString());
        }
    }

    //*******************************************************************************************
    // Показать маленькое всплывающее сообщение
    //*******************************************************************************************
    public static void showToast(String msg ) {

        try {

            Toast toast = Toast.makeText( appContext, msg, Toast.LENGTH_SHORT );
            // Looks up the toast's standard message TextView so multi-line text is centred. When
            // no such view is found, the text keeps its default alignment.
            TextView v = (TextView) toast.getView().findViewById( android.R.id.message );
            if( v != null) v.setGravity(Gravity.CENTER);
            toast.show();
        }
        catch (Exception e) {
            Log.e( TAG, "msg . " + e.toString());
        }
    }

    //*******************************************************************************************
    // применяем настройки, полученные с сервера
    //*******************************************************************************************
    public static void applyServerSettings( JSONObject json ) {

        try {

            // Keys are read in a fixed order. getString and getInt throw JSONException when a key
            // is missing or not convertible (getInt also accepts numeric strings). Fields assigned
            // before the failing key keep their new values, and later ones keep their old values.
            allClass.vkPageUrl = json.getString( "email_admin"); // контакты
            allClass.minCost = json.getInt( "min_cost");
            allClass.friendFlag = json.getInt( "friend_flag");
            allClass.inviterBonus  = json.getInt( "cost_friend");
            allClass.invitedBonus  = json.getInt( "cost_ifriend");
            allClass.adMin = json.getInt("ad_min");
            allClass.adMax = json.getInt("ad_max");
            allClass.liderPriceRub = json.getString( "costliderrub");
            allClass.liderPriceLikes = json.getString( "costliderlike");
            allClass.bannerTime = json.getInt( "banner_time");
            allClass.sitePromoUrl = json.getString( "urlSiteSmall");
            allClass.banner = json.getInt( "banner");
            allClass.bannerFull = json.getInt( "banner_full");
            allClass.priziv = json.getInt( "priziv");
            allClass.bonusBanner = json.getInt( "bonus_banner");
            allClass.bonusDay = json.getString( "bonus_day");

            // Reached only when every key parsed without an exception, so the banner is reloaded
            // only with a complete set of settings.
            LikeTaskFragment.loadBanner();

        }
        catch( Exception e ) {
            // On any failure, bannerTime is forced to 120 even if it had been parsed, and
            // loadBanner is skipped.
            allClass.bannerTime = 120;
            Log.e( TAG, "Функция получения настроек с сервера . " + e.toString());
        }
    }

    //*******************************************************************************************
    // преобразуем минуты
    //*******************************************************************************************
    private static String formatMinutes( int min ) {

        String minStr = String.valueOf( min );
        String strOut = minStr;

        try {

            // Picks the Russian plural form from the last decimal digit. Values 5 to 19 always
            // take "минут", which also covers 11 to 14. Otherwise a last digit of 0 or 5 to 9
            // gives "минут", 1 gives "минута", and 2 to 4 gives "минуты". Examples: 21 gives "21
            // минута", 13 gives "13 минут", 3 gives "3 минуты". For -3 the last character is '3',
            // so the result is "-3 минуты".
            Integer num = Integer.parseInt( minStr.substring( minStr.length() - 1 ));
            if( min < 20 & min > 4) strOut = min + " минут";
            else {
                if( num == 0 ) strOut = min + " минут";
                else if( num > 4 & num < 10 ) strOut = min + " минут";
                else if( num == 1 ) strOut = min + " минута";
                else if( num > 1 & num < 5 )  strOut = min + " минуты";
            }
        } catch ( Exception ignored ) {
            Log.e("getOkn", ignored.toString());

        }

        return strOut;
    }

    //*******************************************************************************************
    // преобразуем дни
    //*******************************************************************************************
    private static String formatDays( int days ) {

        String daysStr = String.valueOf( days );
        String strOut = daysStr;

        try {

            // Same last-digit rule for days: 1 gives "1 день", 22 gives "22 дня", 17 gives "17
            // дней", and 30 gives "30 дней" because its last digit is 0.
            Integer num = Integer.parseInt( daysStr.substring( daysStr.length() - 1 ));
            if( days < 20 & days > 4) strOut = days + " дней";
            else {
                if( num == 0 ) strOut = days + " дней";
                else if( num > 4 & num < 10 ) strOut = days + " дней";
                else if( num == 1 ) strOut = days + " день";
                else if( num > 1 & num < 5 )  strOut = days + " дня";
            }
        } catch ( Exception ignored ) {
            Log.e("getOkn", ignored.toString());

        }

        return strOut;
    }

    //*******************************************************************************************
    // преобразуем часы
    //*******************************************************************************************
    private static String formatHours( int hours ) {

        String hoursStr = String.valueOf( hours );
        String strOut = hoursStr;

        try {

            // Same rule for hours: 1 gives "1 час", 23 gives "23 часа", 8 gives "8 часов", and 11
            // falls in the 5 to 19 range and gives "11 часов".
            Integer num = Integer.parseInt( hoursStr.substring( hoursStr.length() - 1 ));
            if( hours < 20 & hours > 4) strOut = hours + " часов";
            else {
                if( num == 0 ) strOut = hours + " часов";
                else if( num > 4 & num < 10 ) strOut = hours + " часов";
                else if( num == 1 ) strOut = hours + " час";
                else if( num > 1 & num < 5 )  strOut = hours + " часа";
            }
        } catch ( Exception ignored ) {
            Log.e("getOkn", ignored.toString());

        }

        return strOut;
    }

    //*******************************************************************************************
    // показать сообщение
    //*******************************************************************************************
    private static  void showMessageDialog(String title, String message) {

        try {

            // Built on instance, so it works only after onCreate has run; before that the builder
            // throws and the call is only logged. setCancelable(false) means only the OK button
            // closes it.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder( instance );
            alertDialog.setCancelable(false);
            alertDialog.setTitle(title);
            alertDialog.setMessage( message );
            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener()   {
                public void onClick( DialogInterface dialog, int which ) {
                    // Clearing messageText means the next promo dialog opens without an old error.
                    // Every message-dialog confirmation then reloads the task list, whether it
                    // followed a promo success or an invite result.
                    messageText = "";// загружаем новый список
                    LikeTaskFragment.loadTasks();
                }
            });
            AlertDialog dialog = alertDialog.create();
            dialog.show();
            // The message view exists only once the dialog is shown, which is why centring happens
            // after show().
            TextView v = (TextView) dialog.findViewById( android.R.id.message );
            v.setGravity(Gravity.CENTER);
        } catch (Exception ignored) {
            Log.e( TAG, "msgDialog . " + ignored.toString());
        }
    }

    //*******************************************************************************************
    // обновить заголовок
    //*******************************************************************************************
    private static  void updateVipTitle( String text ) {

        try {

            // Looks up my_vip in the activity's view hierarchy. When it is not there (null), the
            // text is dropped without an error.
            TextView tv = (TextView) instance.findViewById( R.id.my_vip );

            if( tv != null ) {
                tv.setText( text );
            }
        } catch (Exception ignored) {
            Log.e( TAG, "Функция updateMenuTitles . " +  ignored.toString());
        }

    }

    //*******************************************************************************************
    // Скрыть диалоговое окно
    //*******************************************************************************************
    public static void hideProgress()
    {
        try {

            // If showProgress never succeeded, progressDialog is null and this throws; the
            // exception is caught and logged.
            if( progressDialog.isShowing() )
            {
                progressDialog.dismiss();
            }
        }
        catch( Exception e ) {
            Log.e( TAG, "Функция processStop " + e.toString());
        }
    }

    //*******************************************************************************************
    // Проверка на наличие соединения с интернетом
    //*******************************************************************************************
    public static boolean isNetworkAvailable() {

        try {

            // Returns false only when there is no active network, or it is not connected, or not
            // available. If the lookup throws, for example because instance is still null,
            // execution falls through to the final return true.
            ConnectivityManager cm = (ConnectivityManager) instance.getSystemService( Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if ( netInfo == null ) return false;

            else {
                if( ! netInfo.isConnected() ) return false;
                else if( ! netInfo.isAvailable() ) return false;
            }
        }
        catch( Exception e ) {
            Log.e( TAG, "Функция checkInternetConnection " + e.toString() );
        }

        return true;
    }

    //*******************************************************************************************
    // выход из учётной записи
    //*******************************************************************************************
    public static void logout() {
        // Resets the identity fields, with the avatar pointing at a default image. The empty
        // userId makes the next loadSettings open the login screen again.
        allClass.avatarUrl = "http://www.xam.com.ua/templates/madison2/images/noavatar.png";
        allClass.userBirthDate = "";
        allClass.userName = "";
        allClass.userId = "";
        allClass.accessToken = "";
        // Persisted before the cookies are cleared, so the emptied identity is stored even if
        // cookie removal fails. Clearing all WebView cookies drops any web sessions kept from the
        // previous account.
        saveSettings();
        // Очищаем сохранённые данные о сессиях браузера
        CookieSyncManager.createInstance(appContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        openLoginActivity();
    }

    //*******************************************************************************************
    // показываем баланс
    //*******************************************************************************************
    public static void updateBalanceTitles() {
        try {
            // ost is the number of seconds until vipEndTime, which BalanceTask stores as Unix
            // seconds, and rmd is whole hours from integer division. Example: ost 277200 gives rmd
            // 77, which is 24 or more, so formatDays(3) shows "3 дня". ost 5400 gives rmd 1, so
            // minutes are computed: 90 is 60 or more, so formatHours(1) shows "1 час". ost 1500
            // gives rmd 0, then 25 minutes, shown as "25 минут".
            long current = System.currentTimeMillis() / 1000L;
            long ost = allClass.vipEndTime - current;
            int rmd = Math.round( ost / 60 / 60);
            // A non-premium account always shows the inactive label, whatever vipEndTime holds.
            if ( !allClass.premium) {
                updateVipTitle( "VIP: не активирован");
            }  else {
                if( rmd < 24 ) { // Осталось меньше суток
                    rmd = Math.round( ost / 60);
                    if( rmd < 60 ) updateVipTitle("VIP: осталось " + formatMinutes(rmd));
                    else updateVipTitle("VIP: осталось " + formatHours(Math.round(rmd / 60)));
                } else {
                    updateVipTitle("VIP: осталось " + formatDays(Math.round( rmd / 24)));
                }
            }

            // The balance item exists only after the options menu has been inflated.
            if( optionsMenu != null ) {
                optionsMenu.findItem( R.id.balans).setTitle( String.valueOf( allClass.likeBalance ));
            }

        } catch (Exception ignored) {
            Log.e( TAG, "Функция viewBal . " +  ignored.toString() );
        }
    }

    //*******************************************************************************************
    // сохранить настройки
    //*******************************************************************************************
    static void saveSettings( ) {

        try {

            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so loadSettings sees these values immediately. onResume and onStop both call this
            // method, so the latest state is kept across restarts.
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("zapusk", allClass.launchCount );
            ed.putBoolean("econom", allClass.economyMode );
            ed.putBoolean("no_show_invite", allClass.noShowInvite); // не показывать снова окно пригласи друга
            ed.putLong("my_dat", allClass.lastTimeMs );
            ed.putString("user_id", allClass.userId );
            ed.putString("access_token", allClass.accessToken );
            ed.putString("user_name", allClass.userName );
            ed.putString("user_photo", allClass.avatarUrl );
            ed.putString("user_bdate", allClass.userBirthDate );
            ed.putString("pass", allClass.randomPassword );
            ed.putLong("visit", allClass.lastVisitTime );
            ed.apply();


        } catch (Exception ignored) {
            Log.e( TAG, "saveSettings . " + ignored.toString());
        }
    }

    //*******************************************************************************************
    // открываем окно авторизации
    //*******************************************************************************************
    public static void openLoginActivity() {
        Intent loginActivity = new Intent( appContext, MyActivity.class);
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        loginActivity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        appContext.startActivity( loginActivity );
    }

    //*******************************************************************************************
    // подтверждение выхода на домашний экран
    //*******************************************************************************************
    private void confirmExit( ) {

        try {

            AlertDialog.Builder dialog = new AlertDialog.Builder( instance );
            dialog.setMessage( R.string.exit_question );
            dialog.setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id )
                {
                    // The home intent sends the user to the launcher. This activity moves to the
                    // background but is not finished.
                    Intent exitIntent = new Intent( Intent.ACTION_MAIN );
                    exitIntent.addCategory( Intent.CATEGORY_HOME );
                    exitIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    startActivity( exitIntent );
                }
            });

            dialog.setNegativeButton( R.string.no, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id )
                {
                    dialog.cancel();
                }
            });

            AlertDialog alert = dialog.show();
            TextView v = ( TextView ) alert.findViewById( android.R.id.message );
            v.setGravity( Gravity.CENTER);

            alert.show();
        } catch (Exception ignored) {
            Log.e( TAG, "Функция выйти . " + ignored.toString() );
        }
    }

    //*******************************************************************************************
    // смена аккаунта
    //*******************************************************************************************
    private static void showChangeUserDialog( ) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder( instance );
            builder.setMessage( "Вы действительно хотите сменить аккаунт?");
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming runs logout, which clears the stored identity and opens the login
                    // activity.
                    logout ();
                }
            });

            builder.setNegativeButton( R.string.no, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id )
                {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.show();
            TextView v = ( TextView ) alert.findViewById( android.R.id.message );
            v.setGravity( Gravity.CENTER);

        } catch (Exception ignored) {
            Log.e( TAG, "Функция change_user . " + ignored.toString());
        }

    }

    //*******************************************************************************************
    // промокод
    //*******************************************************************************************
    private static void showPromoDialog( ) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder( instance );
            LayoutInflater inflater = ( LayoutInflater ) appContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            // The text from the promoMsg resource sits above the custom promo_layout, which is
            // inflated without a parent because the dialog attaches it.
            builder.setMessage( appContext.getString(R.string.promoMsg));
            builder.setView(inflater.inflate(R.layout.promo_layout, null));

            builder.setPositiveButton( "ОК", new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id ) {

                    try {

                        // With an empty field, the error text is stored and the dialog is
                        // reopened. The new dialog displays the stored text in its promoMsg view,
                        // since a positive button closes the current one.
                        if( promoEdit.getText().toString().equals("") ) {
                            messageText = "Введите промокод";
                            showPromoDialog();
                        }
                        else {
                            // The typed code is URL-encoded so spaces and symbols survive in the
                            // query string; the user id is appended as stored. PromoCodeTask
                            // parses the reply.
                            new PromoCodeTask().execute("https://backend.example/?v=6&typ=promo&promo_id=" + URLEncoder.encode( promoEdit.getText().toString(), "UTF-8" ) + "&id=" + allClass.userId );
                        }

                    } catch (Exception ignored) {
                        Log.e( TAG, "Кнопка подтвердить " + ignored.toString() );
                    }
                }
            });

            builder.setNegativeButton( "Отмена", new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id )
                {
                    try{
                        dialog.dismiss();
                    } catch( Exception ignored ){
                        Log.e( TAG, "Кнопка отмены " + ignored.toString() );
                    }
                }
            });


            // The views inside promo_layout can be found only after show(), so the message view is
            // centred and promoEdit is bound here rather than before building.
            AlertDialog alert = builder.show();
            TextView v = ( TextView ) alert.findViewById( android.R.id.message );
            v.setGravity( Gravity.CENTER);
            alert.show();

            try {

                // Shows the stored error (or nothing) and rebinds promoEdit to this dialog's
                // field, which the OK handler above reads.
                TextView mView = ( TextView ) alert.findViewById( R.id.promoMsg);
                mView.setText( messageText );
                promoEdit = ( EditText ) alert.findViewById( R.id.promoEdit  );

            } catch (Exception ignored) {
                Log.e( TAG, ignored.toString());
            }

        } catch (Exception ignored) {
            Log.e( TAG, "promokod() " + ignored.toString() );
        }

    }

    /**
     * Both fields are replaced on each showInviteDialog call, so the OK handler always reads the
     * dialog currently shown.
     */
    EditText inviteIdEdit;
    AlertDialog inviteDialog;
    private String friendId;

    //*******************************************************************************************
    // загрузка настроек
    //*******************************************************************************************
    private void loadSettings() {

        try {

            // Values are loaded only when a saved key exists, so defaults already in allClass are
            // kept on first launch.
            if( prefs.contains("zapusk")) allClass.launchCount = prefs.getInt("zapusk", 0 );
            allClass.rated = prefs.getBoolean("ocenka", false ); // Поставил ли оценку
            allClass.economyMode = prefs.getBoolean("econom", false );
            allClass.lastTimeMs = prefs.getLong("my_dat", 0 );
            allClass.lastVisitTime = prefs.getLong("visit", 0 );

            // читаем имя пользователя
            if( prefs.contains("user_name") && allClass.userName.equals("") ) {
                // Stored values are taken only while the in-memory value is empty, so identity
                // already set during this process takes precedence. A stored empty name sends the
                // user to login.
                allClass.userName = prefs.getString("user_name", "" );
                if( allClass.userName.equals("") ) openLoginActivity();
            }


            // читаем фото пользователя
            if( prefs.contains("user_photo")) allClass.avatarUrl = prefs.getString("user_photo", "" );

            // читаем дата рождения пользователя
            if( prefs.contains("user_bdate") && allClass.userBirthDate.equals("") ) allClass.userBirthDate = prefs.getString("user_bdate", "" );

            if( prefs.contains("no_show_invite")) allClass.noShowInvite = prefs.getBoolean("no_show_invite", false ); // не показывать снова окно пригласи друга

            // читаем id пользователя
            if( prefs.contains("user_id") && allClass.userId.equals("") ) {
                // A missing or empty stored id opens the login activity.
                allClass.userId = prefs.getString("user_id", "" );
                if( allClass.userId.equals("") ) openLoginActivity();
            } else if( allClass.userId.equals("") ) openLoginActivity();

            // читаем токен доступа
            if( prefs.contains("access_token") && allClass.accessToken.equals("") ) {
                allClass.accessToken = prefs.getString("access_token", "" );
                if( allClass.accessToken.equals("") && ! allClass.userId.equals("") ) openLoginActivity(); // без id окно входа уже открыто
            } else if( allClass.accessToken.equals("") && ! allClass.userId.equals("") ) openLoginActivity();

            // читаем пароль
            if( prefs.contains("pass") && allClass.randomPassword.equals("") ) {
                // An empty stored password also opens the login activity, because later requests
                // send it with the id.
                allClass.randomPassword = prefs.getString("pass", "" );
                if( allClass.randomPassword.equals("")) openLoginActivity();
            }

            // Run after the credentials are loaded, because the balance request URL is built from
            // userId and randomPassword.
            new BalanceTask().execute(); // показать баланс
        }
        catch ( Exception ignored ) {
            Log.e( TAG, "getSettings . " + ignored.toString() );
        }
    }

    //*******************************************************************************************
    // навигационное меню
    //*******************************************************************************************
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        try {


            int id = item.getItemId();

            // The promo, contact, change-user and exit items open dialogs or links rather than
            // screens. They leave currentNavItem unchanged, so the fab keeps reloading the last
            // content screen.
            if( id !=  R.id.nav_email_admin & id !=  R.id.nav_changeUser & id !=  R.id.nav_promokod & id !=  R.id.nav_exit ) currentNavItem = item.getItemId();

            // Offline, none of the items below run; the content frame shows InternetFragment
            // instead. Exit is checked after this branch, so it works with or without a network.
            if ( isNetworkAvailable() ) {

                if ( id == R.id.nav_zarabotok) allClass.fragmentManager.beginTransaction().replace(R.id.content_frame, earnFragment).commit();
                else if ( id == R.id.nav_nakrutka) allClass.fragmentManager.beginTransaction().replace(R.id.content_frame, boostFragment).commit();
                else if ( id == R.id.nav_nakrutka_friends) allClass.fragmentManager.beginTransaction().replace(R.id.content_frame, friendsFragment).commit();
                else if ( id == R.id.nav_dobavlenye) allClass.fragmentManager.beginTransaction().replace(R.id.content_frame, addFragment).commit();
                else if ( id == R.id.nav_lider) allClass.fragmentManager.beginTransaction().replace(R.id.content_frame, leaderFragment).commit();
                else if ( id == R.id.nav_invite ) allClass.fragmentManager.beginTransaction().replace(R.id.content_frame, inviteFragment).commit(); // пригласить друга
                else if ( id == R.id.nav_buyLikeVip) allClass.fragmentManager.beginTransaction().replace(R.id.content_frame, buyVipFragment).commit();
                else if (id == R.id.nav_promokod) showPromoDialog(); // промокод
                else if ( id == R.id.nav_email_admin) { // открываем ссылку для связи из меню

                    try {
                        // vkPageUrl is filled by applyServerSettings from the "email_admin" key. A
                        // missing or unparseable value makes startActivity throw, and the
                        // exception is logged here.
                        Uri uri = Uri.parse( allClass.vkPageUrl );
                        Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                        startActivity( intent );
                    } catch( Exception e ) {
                        Log.e( TAG, "Отправка Email . "+ e.toString());
                    }
                }
                else if ( id == R.id.nav_help ) allClass.fragmentManager.beginTransaction().replace( R.id.content_frame, helpFragment ).commit();
                else if ( id == R.id.nav_changeUser) showChangeUserDialog(); // смена аккаунта

            } else {
                Log.e( TAG, "Нет интернет соединения" );
                // A new InternetFragment is created on every offline selection, unlike the reused
                // screen fragments.
                allClass.fragmentManager.beginTransaction().replace( R.id.content_frame, new InternetFragment() ).commit();

            }

            if ( id == R.id.nav_exit) confirmExit(); // выйти

            // The drawer is closed for every selection, including dialogs and the offline case.
            DrawerLayout drawer = ( DrawerLayout ) findViewById( R.id.drawer_layout );
            drawer.closeDrawer( Gravity.START );
        } catch( Exception e ) {
            Log.e( TAG, "Навигационное меню . "+ e.toString());
        }

        return true;
    }

    //*******************************************************************************************
    // кнопка назад
    //*******************************************************************************************
    @Override
    public void onBackPressed() {

        try {

            final DrawerLayout drawer = ( DrawerLayout ) findViewById( R.id.drawer_layout );
            // Back first closes an open drawer; only a second press asks whether to leave to the
            // home screen.
            if ( drawer.isDrawerOpen( Gravity.START) ) drawer.closeDrawer( Gravity.START );
            else confirmExit();

        } catch (Exception e) {
            Log.e( TAG, "onBackPressed . "+e.toString());
        }
    }

    //*******************************************************************************************
    // инициализация
    //*******************************************************************************************
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        // The theme is set before super.onCreate so the window is created without an action bar,
        // which leaves room for setSupportActionBar to install the Toolbar.
        setTheme( R.style.AppTheme_NoActionBar );

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_glav );

        try {

            // prefs and appContext are assigned first because the static helpers, the menu and
            // onResume (which runs right after) all read them.
            prefs = getSharedPreferences("config_lkeobmen", MODE_PRIVATE ); // приватный режим
            appContext = getApplicationContext();

            toolbar = (Toolbar) findViewById(R.id.toolbarGlav);
            setSupportActionBar(toolbar);

            fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only the news and help screens have a reload action; any other current item
                    // leaves the button inert.
                    switch ( currentNavItem ) {
                        case R.id.nav_dobavlenye:  MyNewsFragment.loadNews();
                            break;
                        case R.id.nav_help:  HelpFragment.loadHelpPage();
                            break;
                    }
                }
            });

            try {


                // The platform FragmentManager is kept in allClass so the static tasks and other
                // classes can replace the content frame.
                allClass.fragmentManager = getFragmentManager();

                earnFragment = new LikeTaskFragment();
                boostFragment = new LikeFragment(); // накрутка
                addFragment = new MyNewsFragment();
                buyVipFragment = new BuyLikesFragment(); // купить
                helpFragment = new HelpFragment();
                leaderFragment = new BestPhotoFragment();
                friendsFragment = new VkPromoFragment();
                inviteFragment = new FriendInviteFragment();

                // The earn screen is added only on a fresh start. After recreation, the framework
                // restores the fragment that was in the frame.
                if (savedInstanceState == null) allClass.fragmentManager.beginTransaction().replace( R.id.content_frame, earnFragment ).commit();

            } catch (Exception e) { Log.e(TAG, "new Fragments" + e.toString()); }


            drawerLayout = ( DrawerLayout ) findViewById( R.id.drawer_layout );
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close );
            drawerLayout.setDrawerListener( toggle );
            toggle.syncState();

            NavigationView navigationView = ( NavigationView ) findViewById( R.id.nav_view );
            navigationView.setNavigationItemSelectedListener( this );

            // Assigned after the views are set up. Static dialog helpers called before this point
            // would build on a null or stale instance.
            instance = this;
            Log.d( TAG, "Created" );

            // Subscribes this install to the "all_users" messaging topic so broadcast pushes reach
            // it.
            FirebaseMessaging.getInstance().subscribeToTopic( "all_users" );

            // The version check runs once per creation, after instance is set, because its network
            // check goes through instance.
            new VersionCheckTask().execute(); // получить версию

        } catch( Exception e ){
            Log.e( "GlavActivity", "onCreate " + e.toString());
        }
    }

    //*******************************************************************************************
    // настраиваем заголовок
    //*******************************************************************************************
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {

        getMenuInflater().inflate( R.menu.main, menu );
        // The menu is kept so updateBalanceTitles can change the balans item title later without a
        // new inflate.
        optionsMenu = menu;

        try {

            // These views sit in the drawer header and are filled here from the identity loaded in
            // allClass; the id label is "id:" followed by userId.
            TextView tv = ( TextView ) findViewById( R.id.user_name );
            if( tv != null ) { tv.setText( allClass.userName ); }

            TextView tv1 = ( TextView ) findViewById( R.id.txtId );
            tv1.setText( "id:"+allClass.userId );

            try {
                TextView btnCopyID = (TextView) findViewById(R.id.btnCopyId);

                btnCopyID.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        try {
                            // Copies the raw userId as plain text, confirms with a toast, and
                            // closes the drawer.
                            ClipboardManager clipboard = ( ClipboardManager ) appContext.getSystemService( Context.CLIPBOARD_SERVICE );
                            ClipData clip = ClipData.newPlainText( "", allClass.userId );
                            clipboard.setPrimaryClip( clip );

                            showToast(getString(R.string.id_label) + ":" + allClass.userId + " "+getString(R.string.copied) );
                            drawerLayout.closeDrawer( Gravity.START );
                        } catch ( Exception e ) {
                            Log.e( "GlavActivity", "btnCopyEmail . " + e.toString() );
                        }
                    }
                });
            } catch (Exception ignored) {}

            ImageView imageView = ( ImageView ) findViewById( R.id.user_photo );
            // The avatar is loaded only when the URL is non-empty. It shows a camera icon while
            // loading, is drawn with rounded corners of radius 100, and is cached in memory and on
            // disk.
            if( imageView != null && ! allClass.avatarUrl.equals("")) {

                DisplayImageOptions filterOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading( android.R.drawable.ic_menu_camera )
                        .showImageForEmptyUri( android.R.drawable.ic_menu_camera )
                        .resetViewBeforeLoading( true )
                        .cacheInMemory( true )
                        .cacheOnDisk( true )
                        .displayer( new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer( 100 ))
                        .build();

                ImageLoader imageLoader = ImageLoader.getInstance();
                // The shared ImageLoader is given its default configuration before displayImage,
                // which needs an initialised loader.
                imageLoader.init( ImageLoaderConfiguration.createDefault( appContext ));
                imageLoader.displayImage( allClass.avatarUrl, imageView, filterOptions );
            }

        } catch ( Exception ignored ) {
            Log.e( TAG, "Функция onCreateOptionsMenu . " + ignored.toString());
        }

        return true;
    }
    
    //*******************************************************************************************
    // событие выбора пункт меню
    //*******************************************************************************************
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        try {

            // Tapping the balance opens the stats page for the current userId in a browser; any
            // other item falls through to the superclass.
            switch ( item.getItemId() ) {
                case R.id.balans: // нажатие на лайки в заголовке

                    try {
                        Uri uri = Uri.parse( "https://backend.example/stats/?id=" + allClass.userId );
                        Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                        startActivity( intent );

                    } catch (Exception e) { Log.e( "GlavActivity", "onOptionsItemSelected . " + e.toString()); }
                    break;
                default:
                    break;
            }

        } catch( Exception e ){
            // Failures here are reported as an analytics event instead of a log line.
            trackEvent( appContext, "Ошибки", "main-onOptionsItemSelected", e.toString()); // отслеживание события
        }

        return super.onOptionsItemSelected( item );
    }

    //*******************************************************************************************
    // возобновление работы
    //*******************************************************************************************
    @Override
    public void onResume() {

        super.onResume();
        try {

            // Settings are loaded first so userId and randomPassword are in memory before
            // BalanceTask and FriendScanTask build their URLs.
            loadSettings();  // загрузка настроек
            startService( new Intent( this, MyService.class ) ); // запуск сервиса

            if ( isNetworkAvailable() ) {
                // The invite check asks the server whether this user should be offered the invite
                // dialog; FriendScanTask decides on the reply.
                new FriendScanTask().execute("https://backend.example/?v=6&typ=invite_scan&id=" + allClass.userId + "&pass=" + allClass.randomPassword ); // проверяем, показывать или нет приглашение друга
            } else {
                allClass.fragmentManager.beginTransaction().replace( R.id.content_frame, new InternetFragment() ).commit();
            }

            allClass.debugMode = false;
            // lastVisitTime is stored in Unix seconds and written at once by the saveSettings call
            // that follows.
            allClass.lastVisitTime = System.currentTimeMillis() / 1000L; // обновляем время с последнего онлайна

            saveSettings();
        }
        catch (Exception e) { Log.e(TAG, "onResume . " + e.toString()); }
    }

    //*******************************************************************************************
    // остановка: сохраняем настройки
    //*******************************************************************************************
    @Override
    public void onStop() {

        super.onStop();
        try {
            // Saving on stop keeps lastVisitTime and the flags persisted when the app goes to the
            // background.
            saveSettings();
        }
        catch (Exception ignored) {}
    }

    //* **************************************************************************************
    // ***************************************************************************************
    // * * * * * * * * * * * * * * * * * * * * О Пригласить друга* * * * * * * * * * * * **
    // ***************************************************************************************
    //* **************************************************************************************

    //**********************************************************************************
    // проверяем нужно показывать приглашение друга или нет
    //**********************************************************************************
    private class FriendScanTask extends AsyncTask {

        /**
         * The URL comes in as the first execute argument. The response body is returned as text,
         * or "error" when the request fails or has no entity.
         */
        protected String doInBackground( Object[] objects ) {

            String inviteScan = "error";

            try {

                String inviteScanUrl = (String) objects[ 0 ];
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpGet getMethod = new HttpGet( inviteScanUrl );
                HttpResponse httpResponse = defaultHttpClient.execute( getMethod );
                HttpEntity httpEntity = httpResponse.getEntity();

                if ( httpEntity != null ) inviteScan = EntityUtils.toString( httpEntity );

            } catch ( Exception e ) {
                Log.e( "GlavActivity", "friend_scan . " + e.toString() );
            }

            return inviteScan;
        }

        protected void onPostExecute( Object object ) {

            try {

                String inviteScan = ( String ) object;
                // The contains check skips "error" and other bodies without a response object
                // before any JSON parsing.
                if (  inviteScan.contains( "response" ) ) {

                    JSONObject jsonObject = new JSONObject( inviteScan );
                    JSONObject responseObject = jsonObject.getJSONObject( "response");
                    int result = responseObject.getInt( "result");

                    // The invite dialog appears only when the server answers 1 and the user has
                    // not suppressed it before.
                    if ( result == 1 & ! allClass.noShowInvite ) showInviteDialog();

                }

            } catch ( Exception e ) {
                Log.e( "GlavActivity", "friend_scan . onPostExecute . " + e.toString() );
            }
        }
    }

    //**********************************************************************************
    // приглашение друга
    //**********************************************************************************
    private class FriendInviteTask extends AsyncTask {

        protected String doInBackground( Object[] objects ) {

            String inviteScan = "error";

            try {
                String inviteScanUrl = ( String ) objects[ 0 ];
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpGet getMethod = new HttpGet( inviteScanUrl );
                HttpResponse httpResponse = defaultHttpClient.execute( getMethod );
                HttpEntity httpEntity = httpResponse.getEntity();

                if( httpEntity != null ) inviteScan = EntityUtils.toString( httpEntity );

            } catch( Exception e ) {
                Log.e( "GlavActivity", "friend_scan . "+e.toString());
            }

            return inviteScan;
        }

        protected void onPostExecute( Object object ) {

            try {

                String inviteScan = ( String ) object;
                if (  inviteScan.contains( "response" ) ) {

                    JSONObject jsonObject = new JSONObject( inviteScan );
                    JSONObject responseObject = jsonObject.getJSONObject( "response");
                    int result = responseObject.getInt( "result");

                    // On success, the bonus message combines invitedBonus and inviterBonus from
                    // server settings. noShowInvite is set and saved so the invite dialog is not
                    // offered again.
                    if ( result == 1 ) {
                        showMessageDialog( "", getString(R.string.invite_bonus_you) + " " + allClass.invitedBonus + " " + getString(R.string.invite_bonus_friend) + " " + allClass.inviterBonus + " " + getString(R.string.likes) + " " + getString(R.string.invite_friends_offer)+" " + allClass.inviterBonus + " " + getString( R.string.likes ) + " "+ getString( R.string.per_friend) );
                        allClass.noShowInvite = true; // сохраняем, что уже показывали окно
                        saveSettings();

                    } else {
                        // On failure, the invite dialog is reopened unless suppressed, and then
                        // the server's msg is shown in a message dialog. Both are built on
                        // instance, and the message dialog is created last.
                        if( ! allClass.noShowInvite ) showInviteDialog();
                        showMessageDialog("", responseObject.getString("msg") );
                    }
                }

            } 
            catch( Exception e ){
                Log.e("GlavActivity", "friend_scan . onPostExecute . " + e.toString()); 
            } 
        }
    }

    //**********************************************************************************
    // приглашение друга
    //**********************************************************************************
    void showInviteDialog( ) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder( instance );
            LayoutInflater inflater = getLayoutInflater();
            
            builder.setView( inflater.inflate( R.layout.invite_dialog, null ));
            builder.setPositiveButton( R.string.gotovo, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id ) {

                    try {

                        // inviteIdEdit was bound right after this dialog was shown. An empty id
                        // reopens the dialog instead of sending a request.
                        friendId = inviteIdEdit.getText().toString();

                        if( !friendId.isEmpty() ) {
                            // The entered friend id is URL-encoded; the user's own id and password
                            // identify the sender. FriendInviteTask handles the reply.
                            new FriendInviteTask().execute( "https://backend.example/?v=6&typ=friend_scan&id=" + allClass.userId + "&pass=" + allClass.randomPassword + "&friendId=" + URLEncoder.encode( friendId, "UTF-8" ) );
                        } else showInviteDialog();

                    } catch (Exception e) { Log.e( TAG, "dialog_kto_invite . setPositiveButton . " + e.toString()); }
                }
            });

            builder.setNegativeButton(R.string.nobody_invited, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try{
                        // Choosing "nobody invited" suppresses the invite dialog permanently,
                        // because the flag is saved.
                        allClass.noShowInvite = true;
                        saveSettings();
                        dialog.dismiss();
                    } catch (Exception e) { Log.e( TAG, "dialog_kto_invite . setNegativeButton . " + e.toString()); }
                }
            });
            
            inviteDialog = builder.create();
            inviteDialog.show();

            try {
                // The EditText from invite_dialog exists only after show(), so the field is looked
                // up here.
                inviteIdEdit = ( EditText ) inviteDialog.findViewById( R.id.inviteEditIdDialog );
            } catch (Exception e) { Log.e( TAG, "dialog_kto_invite . findViewById . " + e.toString()); }

        } catch (Exception e) { Log.e(TAG, "dialog_kto_invite . "+e.toString()); }
    }

    //******************************************************************************
    // ПолУчить баланс пользователя
    //******************************************************************************
    public static class BalanceTask extends AsyncTask {

        protected String doInBackground( Object[] objects ) {

            // Stays empty when offline or when the request fails; onPostExecute then shows the
            // authorisation toast.
            String balance = "";

            // Если подключение имеется
            if( isNetworkAvailable() ) {
                try {

                    String url = "https://backend.example/?v=6&typ=get_my_pass&id=" + allClass.userId + "&pass=" + allClass.randomPassword;
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                    HttpGet getMethod = new HttpGet( url );
                    HttpResponse res = defaultHttpClient.execute( getMethod );
                    HttpEntity httpEntity = res.getEntity();

                    if( httpEntity != null ) balance = EntityUtils.toString( httpEntity );
                }
                catch( Exception e ) {
                    Log.e( TAG, "Функция getBalansClass . " + e.toString());
                }
            }
            // Если есть ошибка сети
            else {

                allClass.fragmentManager.beginTransaction()
                        .replace( R.id.content_frame, new InternetFragment() )
                        .commit();
            }

            return balance;
        }

        protected void onPostExecute( Object o ) {

            try {

                String balance = ( String ) o;

                // The three flags chain, so notEmpty is true only for a non-empty body that is not
                // "false" and contains no "error". Example: "false" leaves all three false, and a
                // body with "error" leaves noError and notEmpty false; both lead to the toast.
                Boolean notFalse = false; // ответ не "false"
                if( ! balance.equals("false") ) notFalse = true;
                Boolean noError = false; // ответ не содержит ошибки
                if( ! balance.contains("error") && notFalse) noError = true;
                Boolean notEmpty = false; // ответ не пустой
                if( ! balance.equals("") && noError ) notEmpty = true;

                if( notEmpty ) {// ответ не пустой

                    JSONObject jsonObject = new JSONObject( balance );

                    // Numeric fields arrive as strings and go through Integer.parseInt. A
                    // non-numeric value throws and stops parsing, leaving earlier fields updated
                    // and later ones, such as the balance and VIP state, unchanged.
                    allClass.friendFlag = Integer.parseInt( jsonObject.getString("friend_flag") );
                    allClass.inviterBonus  = Integer.parseInt( jsonObject.getString("cost_friend") );
                    allClass.adMin = Integer.parseInt( jsonObject.getString("ad_min") );
                    allClass.adMax = Integer.parseInt( jsonObject.getString("ad_max") );
                    allClass.liderPriceRub = jsonObject.getString( "costliderrub");
                    allClass.liderPriceLikes = jsonObject.getString( "costliderlike");
                    allClass.sitePromoUrl = jsonObject.getString("urlSiteSmall");
                    allClass.myKey = jsonObject.getInt("bannerid");
                    allClass.bonusDay = jsonObject.getString( "bonus_day");


                    // The literal "false" means no daily bonus; any other value makes
                    // LikeTaskFragment show it.
                    if( ! allClass.bonusDay.equals("false")) LikeTaskFragment.showBonusDay();


                    // The "email" key is parsed as a number into clickCount.
                    allClass.clickCount = Integer.parseInt( jsonObject.getString( "email" ) );
                    allClass.likeBalance = Integer.parseInt( jsonObject.getString( "balans" ) );
                    String vip = jsonObject.getString( "vip" );
                    // A vip value of "false" turns premium off. Any other value is the VIP end
                    // time in Unix seconds, which updateBalanceTitles compares with the current
                    // time.
                    if( vip.equals( "false" )) {
                        allClass.premium = false;
                    } else {
                        allClass.premium = true;
                        allClass.vipEndTime = Integer.parseInt( vip );
                    }

                    // Called only after a successful parse, so the titles reflect the values just
                    // received.
                    updateBalanceTitles();
                } else Toast.makeText( appContext, R.string.authorize_msg, Toast.LENGTH_SHORT ).show();

            } catch( Exception e ) {
                Log.e( TAG, "Функция getBalansClass . " + e.toString() );
            }
        }
    }

    //* **************************************************************************************
    // ***************************************************************************************
    // * * * * * * * * * * * * * * * * * * * * Промокод * * * * * * * * * * * * * * * * * **
    // ***************************************************************************************
    //* **************************************************************************************

    //*******************************************************************************************
    // отправка промокода
    //*******************************************************************************************
    private static class PromoCodeTask extends AsyncTask {

        // отправляем код
        protected String doInBackground( Object[] objects ) {

            // A static nested class, so it holds no activity reference; its dialogs go through the
            // static instance.
            String promoCode = "error";

            try {

                String url = ( String ) objects[0];
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpGet getMethod = new HttpGet( url );
                HttpResponse res = defaultHttpClient.execute( getMethod );
                HttpEntity httpEntity = res.getEntity();

                if( httpEntity != null ) promoCode = EntityUtils.toString( httpEntity );
            }
            catch( Exception e ) {
                Log.e( TAG, "Отправка промокода . " + e.toString() );
            }

            return promoCode;
        }

        // разбираем ответ сервера
        protected void onPostExecute( Object o ) {

            String promoCode;

            try {

                promoCode = ( String ) o;


                // A failed request returns "error", which is not JSON, so the constructor throws
                // and the catch below reopens the dialog with a generic message.
                JSONObject jsonObject = new JSONObject( promoCode );
                JSONObject responseObject = jsonObject.getJSONObject( "response");
                int result = responseObject.getInt("result");

                // если ок
                if( result == 1 ) {

                    // msg holds the credited amount. Pressing OK in the message dialog clears
                    // messageText and reloads the task list.
                    showMessageDialog( "", "На ваш баланс зачислено \n +" + responseObject.getString("msg") + " Like" );
                }
                // если ошибка
                else {
                    // The server's rejection text is stored, and the reopened promo dialog
                    // displays it above the input field.
                    messageText = responseObject.getString( "msg" );
                    showPromoDialog();
                }

            }
            catch(Exception e) {
                // Any parse failure or missing field is shown to the user as a server error in a
                // reopened promo dialog.
                messageText = "Ошибка сервера, пожалуйста, сообщите в Техподдержку"; // ошибка
                showPromoDialog();
                Log.e( TAG, "Отправка промокода 2 . " + e.toString() );
            }
        }
    }

    //* **************************************************************************************
    // ***************************************************************************************
    // * * * * * * * * * * * * * * * * * * * * Н А С Т Р О Й К А * * * * * * * * * * * * * **
    // ***************************************************************************************
    //* **************************************************************************************

    //**********************************************************************************
    // проверяем версию приложения
    //**********************************************************************************
    private class VersionCheckTask extends AsyncTask {

        protected String doInBackground( Object[] objects ) {

            // Stays null when offline or when the request fails.
            String version = null;

            // Если подключение имеется
            if( isNetworkAvailable() ) {
                try {
                    String url = "https://backend.example/?v=6&typ=version";
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                    HttpGet getMethod = new HttpGet( url );
                    HttpResponse res = defaultHttpClient.execute( getMethod );
                    HttpEntity httpEntity = res.getEntity();

                    if( httpEntity != null ) version = EntityUtils.toString( httpEntity );
                }
                catch( Exception e ) {
                    Log.e( TAG, "Функция getVersia . " + e.toString() );
                }
            }
            // Если есть ошибка сети
            else {

                allClass.fragmentManager.beginTransaction()
                        .replace( R.id.content_frame, new InternetFragment() )
                        .commit();
            }

            return version;
        }

        protected void onPostExecute( Object o ) {

            try {

                String result = ( String ) o;
                // A null result makes contains throw; the exception is caught and logged, and no
                // toast is shown. A body without "result" shows the error_msg10 toast.
                if( result.contains("result") ) {
                    JSONObject jsonObject = new JSONObject( result );
                    if( jsonObject.getInt("result") == 1 ) {
                        String downloadUrl = jsonObject.getString("url");
                        final String packageName = getPackageName();
                        int actualVersion = getPackageManager().getPackageInfo( packageName, 0 ).versionCode;
                    }
                }else showToast( getString(R.string.error_msg10));

            }  catch (Exception e) {
                Log.e( TAG, "Функция getBalansClass . " + e.toString() );
            }
        }
    }
}
