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
    public static boolean noShowInvite = false;
    public static long lastVisitTime = 0;//Время последнего визита в секундах
    public static boolean activityVisible = true;//Видима ли текущая активити
    public static String serverFlag = "false";
    public static int counter = 0;
    public static boolean rated = false;
    public static long lastTimeMs = 0;
    public static boolean economyMode = false;
    public static int vipEndTime = 0;
    public static Boolean premium = false;
    public static int bannerFull = 0;
    public static Boolean optionFlag = false;
    public static String vkPageUrl = "https://profile.example/developer";
    public static String sitePromoUrl= "http://downloads.example/app.html";
    public static Boolean shareEnabled = false;
    public static String userBirthDate = "";
    public static int ratingCount = 0;
    public static String liderItem = "0";
    public static String liderId = "1";
    public static String liderPhotoUrl = "http://www.xam.com.ua/templates/madison2/images/noavatar.png";
    public static String avatarPhotoId = "0";
    public static String liderLikes = "0";
    public static String reserveUrl = "";

    public static int minCost = 2;
    public static int statusCode = 20;

    public static String friendIds = "";//Айди друзей, использующих приложение, через запятую
    public static String liderPriceRub = "50";
    public static String liderPriceLikes = "500";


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
    public static int inviterBonus = 0;
    public static int invitedBonus = 0;
    public static int adMin = 0;
    public static int adMax = 0;
    public static int bannerTime = 0;
    public static int banner = 0;
    public static int priziv = 0;
    public static int bonusBanner = 0;
    public static int launchCount = 0;
    public static int likeBalance = 0;
    public static int clickCount = 0;
    public static String bonusDay = "";
    public static boolean debugMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
