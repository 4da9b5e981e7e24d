package app.ralvalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyActivity extends Activity  {

    String tag = "AUTH Class";
    String noAnswer = "no";
    private static WebView webView;
    private static ProgressBar progressBar;
    private String lastResponse = "";
    private static Context appContext;

    private static void loadUrl(String url) {
        try {
            webView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } catch (Exception ex) {
            Log.e("MyActivity", "loadurle . " + ex.toString());
        }
    }

    private void showToast(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Toast toast1 = Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT);//Создаём какое-то сообщение
                    TextView v = (TextView) toast1.getView().findViewById(android.R.id.message);
                    if (v != null) v.setGravity(Gravity.CENTER);//Центрируем текст сообщения
                    toast1.setGravity(Gravity.CENTER, 0, 0);//Задаём позицию появления уведомления
                    toast1.show();//Отобразить сообщение
                } catch (Exception e) {
                    Log.e("",e.toString());
                }
            }
        });
    }

    private static void restartAuth() {
        try {
            CookieSyncManager.createInstance(appContext);//Удаление куков из webview
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            String authUrl = "https://oauth.vk.com/authorize?scope=photos,video,wall,friends,groups,ads,offline&redirect_uri=https://oauth.vk.com/blank.html&display=page&response_type=token&client_id=YOUR_VK_APP_ID";
            loadUrl(authUrl);
        } catch (Exception e) {
            Log.e("MyActivity", "restart . " + e.toString());
        }
    }

    private void setupWebView() {
        try {
            webView = (WebView) findViewById(R.id.webView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            if (!isNetworkAvailable())//Если нет соединения с интернетом
            {
                showToast(getString(R.string.no_internet));
                finish();
            } else//Если соединение есть загрузим ссылку для авторизации
            {
                final String  authUrl = "https://oauth.vk.com/authorize?scope=photos,video,wall,friends,groups,ads,offline&redirect_uri=https://oauth.vk.com/blank.html&display=page&response_type=token&client_id=YOUR_VK_APP_ID";
                if (allClass.redirectPending)//Если ссылку для авторизации затребовали то загрузим её
                    loadUrl(allClass.redirectUrl);
                else loadUrl(authUrl);
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url)//После того как загрузили ссылку для авторизации
                    {
                        try {
                            webView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            allClass.tokenFragment = webView.getUrl();//Узнаем url текущей страницы
                            int index = allClass.tokenFragment.indexOf("access_token=");//Находим в ней фрагмент access_token (код авторизации)
                            allClass.tokenFragment = allClass.tokenFragment.substring(Math.max(index, 0));//Ищем token по ключу access_token (без токена остаётся весь адрес)
                            if (allClass.tokenFragment.contains("access_token=")) //Проверяем нашёлся ли аксес токен
                            {
                                allClass.redirectPending = false;//Сбрасываем флаг перенаправления
                                allClass.accessToken = allClass.tokenFragment.substring(allClass.tokenFragment.indexOf("access_token=") + "access_token=".length(), allClass.tokenFragment.indexOf("&"));//Ищем index ключа access_token и берём его значение, которое идёт далее до &
                                allClass.userId = allClass.tokenFragment.substring(allClass.tokenFragment.indexOf("user_id=") + "user_id=".length());//Ищем index ключа user_id и берём его, который идёт далее до конца строки
                                if (allClass.accessToken.length() > 0)//Если токен корректный
                                {
                                    try {
                                        allClass.randomPassword = new BigInteger(130, new SecureRandom()).toString(32);//Случайно сгенерированный пароль для регистрации пользователя
                                        new RegistrationTask().execute();//Начало регистрации
                                        webView.setVisibility(View.INVISIBLE);
                                        progressBar.setVisibility(View.VISIBLE);

                                    } catch (Exception e0) {
                                        showToast("Ошибка авторизации.");
                                        restartAuth();
                                    }
                                } else {
                                    showToast(getString(R.string.error_authorize));
                                    restartAuth();
                                    return;
                                }
                            } else  {
                                if (allClass.redirectPending)//Если ссылка перенаправления
                                {
                                    webView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                                else if (allClass.tokenFragment.contains("User denied your request")) {
                                    showToast(getString(R.string.get_permissions_app));
                                    restartAuth();
                                }
                                return;
                            }
                        } catch (Exception ex) {
                            Log.e("refresh", ex.toString());
                            return;
                        }
                        try {
                            new FriendsTask().execute();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("REFRESH", e.toString());
        }
    }

    private void openMainScreen() {
        try {
            new GlavActivity.BalanceTask().execute();
            GlavActivity.saveSettings();
            Intent intent = new Intent(this, GlavActivity.class);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception ex) {
            Log.e("MyActivity", "start . " + ex.toString());
        }
    }

    private boolean isNetworkAvailable()// Проверка интернета
    {
        ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo == null) return false;
        if (!networkInfo.isConnected()) return false;
        if (!networkInfo.isAvailable()) return false;
        return true;
    }

    private class RegistrationTask extends AsyncTask<String,Void,String> //Регистрация
    {
        @Override
        protected String doInBackground(String... params)//Эта функция используется в параллельных потоках
        {
            lastResponse = "error";//Хранит последний ответ сервера
            try
            {
                HttpClient httpclient = new DefaultHttpClient();//HTTP-клиент, с помощью которого происходит обращение к интернету
                String urlString = "https://api.vk.com/method/users.get?access_token=" + allClass.accessToken + "&fields=bdate,photo_100,city&v=5.21";//Тут запрос информации об пользователе
                HttpResponse response = httpclient.execute(new HttpGet(urlString));//Получаем ответ от сервера
                HttpEntity entity = response.getEntity();//Достаём тело ответа сервера
                if (entity != null)//Если тело сервера не пустое
                {
                    try
                    {
                        lastResponse = EntityUtils.toString(entity);//Помещаем ответ в форматированной строке в lastResponse
                        if (lastResponse.contains("first_name"))//Если ключ first_name присутствует то отлично, выполняем блок программы
                        {
                            JSONObject dataJSON = new JSONObject(lastResponse);//Создаём JsonObject
                            JSONArray jsonArray1 = dataJSON.getJSONArray("response");//Ищем ключ response и получаем массив json
                            JSONObject responseObj = jsonArray1.getJSONObject(0);//Как  мы видим массив хранит всего одно элемент при использовании этого метода
                            allClass.userName = responseObj.getString("first_name") + " " + responseObj.getString("last_name");//Получаем имя и фамилию, склеиваем, помещаем в allClass.userName
                            allClass.avatarUrl = responseObj.getString("photo_100");//Получаем адрес аватара и помещаем в allClass.avatarUrl
                        }
                        else if (lastResponse.contains("redirect_uri"))//Если надо переадресация, то кидаем пользователя на переадресацию
                        {
                            JSONObject obj =new JSONObject(lastResponse);
                            obj = obj.getJSONObject("error");
                            if (lastResponse.contains("redirect_uri")) //Если мы нашли нужный ключ
                            {
                                allClass.redirectUrl = obj.getString("redirect_uri");//То помещаем Url на эту веб страничку
                                allClass.redirectPending = true;
                                runOnUiThread(new Runnable() {//WebView можно трогать только из главного потока
                                    @Override
                                    public void run() {
                                        loadUrl(allClass.redirectUrl);
                                    }
                                });
                            }
                        }

                    }
                    catch (Exception e2){Log.e("MyActivity","Функция HTTP . " +e2.toString());}
                }

                try
                {
                    allClass.deviceToken = FirebaseInstanceId.getInstance().getToken();//Получаем токен для пуш уведомлений
                }
                catch (Exception e1){Log.e(tag,""+e1.toString());}

                allClass.registerUrl = "https://service.example/?v=6&typ="+"reguser"+"&id=" + allClass.userId + "&pass=" + allClass.randomPassword + "&device=" + allClass.deviceToken;
                HttpClient httpclient2 = new DefaultHttpClient();//HTTP-клиент, с помощью которого происходит обращение к интернету
                HttpResponse response2 = httpclient2.execute( new HttpGet(allClass.registerUrl));
                HttpEntity entity2 = response2.getEntity();
                if (entity2 != null)
                    lastResponse =  EntityUtils.toString(entity2);//Помещаем ответ в форматированной строке в lastResponse
            }
            catch (Exception e) { Log.e("Error: ",e.toString());}
            return lastResponse;
        }

        @Override
        protected void onPostExecute(String response)// Функция отработается после того как будет получен ответ с сервера
        {
            JSONObject result;
            try
            {
                result = new JSONObject(response);
                JSONObject reklama = result.getJSONObject("reklama");//Обработка блока reklama
                GlavActivity.applyServerSettings(reklama);
                result = result.getJSONObject("response");//Получаем блок response

                allClass.myKey = result.getInt("my_key");//Получаем Мой ключ
                if (result.getInt("result") == 1)
                    openMainScreen();//Открываем главное окно
                else //Что-то не так, повторить авторизацию
                {
                    showToast(getString(R.string.error_authorize));
                    restartAuth();
                }
            } catch (Exception e) {
                Log.e("MyActivity", "Проверка авторизации"+ e.toString());
                showToast(getString(R.string.error_authorize));//Нет ответа сервера, повторить авторизацию
                restartAuth();
            }
        }
    }

    private class FriendsTask extends AsyncTask<String,Void,String> //Получение друзей, использующих приложение
    {
        @Override
        protected String doInBackground(String... params)//Эта функция используется в параллельных потоках
        {
            lastResponse = "error";
            try
            {
                HttpClient httpclient = new DefaultHttpClient();//HTTP-клиент, с помощью которого происходит обращение к интернету
                String urlString = "https://api.vk.com/method/friends.getAppUsers?v=5.40&access_token=" + allClass.accessToken;//Тут запрос друзей, установивших приложение
                HttpResponse response = httpclient.execute( new HttpGet(urlString));//Получаем ответ от сервера
                HttpEntity entity = response.getEntity();//Достаём тело ответа сервера
                if (entity != null)//Если тело сервера не пустое
                {
                    lastResponse = EntityUtils.toString(entity);//Помещаем ответ в форматированной строке в lastResponse
                }
            }
            catch (Exception e) { Log.e("Error: ",e.toString());}
            return lastResponse;
        }

        @Override
        protected void onPostExecute(String response)// Функция отработается после того как будет получен ответ с сервера
        {
            JSONObject result = null;
            if (!response.equals("false") & !response.contains("error"))
            {
                try
                {
                    allClass.friendIds  = "";
                    result = new JSONObject(response);
                    JSONArray friendIdsObj = result.getJSONArray("response");
                    for (int i =0; i < friendIdsObj.length(); i++ )
                    {
                        allClass.friendIds += String.valueOf(friendIdsObj.get(i));
                        if (i < friendIdsObj.length()-1)
                            allClass.friendIds += ",";
                    }
                }
                catch (Exception e){}
            }
        }
    }

    @Override
    public void onBackPressed()//Обработчик нажатая кнопки назад
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity.this);//Создаём всплывающие сообщение, которое спросило подтверждение у пользователя
            builder.setMessage(R.string.exit_question);//Устанавливаем сообщение
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()//Кнопка Да
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Intent intent = new Intent(Intent.ACTION_MAIN);//Сворачиваем приложение на домашний экран
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()//Кнопка Нет
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();  // Если кнопка нет просто убираем сообщение
                }
            });
            AlertDialog dialog = builder.show();//Текст сообщения появляется только после show()
            TextView v = (TextView)dialog.findViewById(android.R.id.message);
            if (v != null) v.setGravity(Gravity.CENTER);//Выравниваем текст уведомления по центру
            dialog.show();
        }catch (Exception e){Log.e("",e.toString());}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//Убираем заголовок у активити
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        try {
            allClass.activityVisible = true;//Проверяет запущена ли сейчас активити
            appContext = getApplicationContext();
        } catch (Exception e) {
            Log.e("MyActivity", "onCreate . " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        allClass.activityVisible = true;
        setupWebView();
        startService(new Intent(this, MyService.class));

    }

    @Override
    protected void onStop()//Остановка активити
    {
        super.onStop();
        allClass.activityVisible = false;
    }
}
