package app.ralvalix;

import android.app.FragmentManager;
import android.os.Bundle;

public class allClass extends android.support.v7.app.AppCompatActivity {
    //Статические переменные можно вызывать из любого класса вот так allClass.accessToken
    public static int myKey;//Мой ключ, получаем от сервера при регистрации
    public static com.google.android.gms.analytics.Tracker tracker;
    public static FragmentManager fragmentManager;//Класс для работы с фрагментами

    public static boolean redirectPending = false ;//Посылается ли пользователь на авторизацию повторно
    public static String redirectUrl = "";//Ссылка для повторной авторизации
    public static String tokenFragment;//Часть адреса страницы авторизации, начиная с access_token=

    public static String deviceToken = "";//Токен устройства для пуш уведомлений
    public static String accessToken = "";//Ключ авторизации
    public static String userId = "";//Айди пользователя вконтакте
    public static String userName = "";//Имя фамилия пользователя
    public static String randomPassword = "";//Случайный пароль, который создаётся автоматически при авторизации пользователя
    public static String avatarUrl = "http://www.xam.com.ua/templates/madison2/images/noavatar.png";//Адрес аватарки пользователя
    public static String registerUrl;//Ссылка для регистрации пользователя на сервере
    public static boolean enableFlag = false;
    public static long lastVisitTime = 0;//Время последнего визита в секундах
    public static boolean activityVisible = true;//Видима ли текущая активити
    public static String serverFlag = "false";
    public static int counter = 0;
    public static boolean adShown = false;
    public static long lastTimeMs = 0;
    public static boolean busy = false;
    public static int balance = 0;
    public static Boolean premium = false;
    public static int taskCount = 0;
    public static Boolean optionFlag = false;
    public static String vkPageUrl = "https://profile.example/developer";
    public static String sitePromoUrl= "http://downloads.example/app.html";
    public static Boolean shareEnabled = false;
    public static String emptyValue = "";
    public static int ratingCount = 0;
    public static String startValue = "0";
    public static String defaultOn = "1";
    public static String defaultAvatarUrl = "http://www.xam.com.ua/templates/madison2/images/noavatar.png";
    public static String bonusPoints = "0";
    public static String lastBalance = "0";
    public static String reserveUrl = "";

    public static int typeCodeAlt = 2;
    public static int statusCode = 20;

    public static String friendIds = "";//Айди друзей, использующих приложение, через запятую
    public static String friendsLimit = "50";
    public static String maxFriendsLimit = "500";


    public static int modeCode = 1;
    public static int currentIndex = 0;
    public static int selectedPosition = 0;
    public static int pageNumber = 0;

    public static int defShowInterval = 120;
    public static int maxShowInterval = 120;
    public static int defReloadInterval = 30;
    public static int defParentCode = 10;

    public static int likesCount = 0;
    public static boolean loading = false;
    public static int timeoutSeconds = 30;
    public static int pageSize = 50;
    public static int percentValue = 33;
    public static boolean dataLoaded = false;

    public static int friendFlag = 0;
    public static int cooldownSeconds = 0;
    public static int refreshSeconds = 0;
    public static int intervalSeconds = 0;
    public static int pageCount = 0;
    public static int maxItems = 0;
    public static int retryCount = 0;
    public static int sessionCount = 0;
    public static int pageLimit = 0;
    public static int pendingCount = 0;
    public static int coinCount = 0;
    public static int clickCount = 0;
    public static String statusText = "";
    public static boolean debugMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
