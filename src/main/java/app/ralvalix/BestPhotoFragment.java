/*
 * Shows the current leader photo, lets the user like it on vk.com and report that like to the
 * backend, and sells the leader place either for money in the browser or for the user's like
 * balance. onCreateView inflates the layout and keeps it and its context in static fields, wires
 * three click handlers and starts UserInfoTask to fetch the user's avatar. onResume then calls
 * loadLider to fetch and show the leader. Each network call runs in an AsyncTask. Its background
 * step returns the response body, or "error" when the call fails or has no entity, and its post
 * step parses that body and updates the shared static state in allClass. A successful like or
 * likes purchase reloads the leader.
 */
package app.ralvalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BestPhotoFragment extends Fragment {
  String placeholder = "";
  /**
   * Static so that the static loadLider and LiderLoadTask can reach the view and context. Each
   * onCreateView overwrites them with the newest inflated layout.
   */
  private static View rootView;
  private static Context context;
  private Button whoLiderButton;
  private Button buyPlaceButton;
  /**
   * Written by SendLikeTask's background step from the likes.add error object and then compared
   * against the codes it handles.
   */
  private String errorCode;
  /**
   * Cleared at the start of every SendLikeTask fetch and filled on the UI thread when a captcha is
   * demanded. showCaptchaDialog and its Done button read them.
   */
  private String captchaSid;
  private String captchaImageUrl = "";
  private TextView captchaLabel;
  private EditText captchaInput;
  private ImageView captchaImage;
  private ImageView liderImage;

  /**
   * Posts the toast to the UI thread because SendLikeTask calls this from its background step. The
   * cast assumes the context taken from rootView is an Activity.
   */
  private void showToast(final String message) {
    ((Activity) context).runOnUiThread(new Runnable() {
      public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Builds the purchase dialog. The positive button opens the backend payment page in a browser.
   * The negative button, when offered, buys through BuyLikesTask with the stored password.
   */
  private void showBuyDialog() {
    try {
      // liderPriceLikes must parse as an int for the balance check below. Otherwise the exception
      // skips the whole dialog and is only logged.
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(getString(R.string.lider_price) + " " + allClass.liderPriceLikes
              + " " + getString(R.string.likes_or) + " " + allClass.liderPriceRub + " " + getString(R.string.rub) + " \n\n" + getString(R.string.lider_photo_shown));
      builder.setPositiveButton(getString(R.string.buy_for) + " " + allClass.liderPriceRub + " " + getString(R.string.rub), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          try {
            // avatarUrl and avatarPhotoId are filled by UserInfoTask. Until it finishes they hold
            // the values allClass had before.
            Uri uri = Uri.parse("https://backend.example/?v=6&typ=buyliderrub&id=" + allClass.userId + "&user_photo=" + URLEncoder.encode(allClass.avatarUrl, "UTF-8") + "&lider_item=" + allClass.avatarPhotoId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
          } catch (Exception e) {
            Log.e("bestPhoto", "setPositiveButton . " + e.toString());
          }
        }
      });
      // Paying with likes is only offered when the balance covers the price
      if (allClass.likeBalance >= Integer.parseInt(allClass.liderPriceLikes)) {
        builder.setNegativeButton(getString(R.string.buy_for) + " " + allClass.liderPriceLikes + " " + getString(R.string.balans_like), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              // BuyLikesTask.handleBuyResponse handles the reply. It updates the balance and
              // reloads the leader only when the body contains "balans".
              new BuyLikesTask().execute(new String[]{"https://backend.example/?v=6&typ=buyliderlikes&id=" + allClass.userId + "&pass=" + allClass.randomPassword + "&user_photo=" + URLEncoder.encode(allClass.avatarUrl, "UTF-8") + "&lider_item=" + allClass.avatarPhotoId});
            } catch (Exception e) {
              Log.e("bestPhoto", "setNegativeButton . " + e.toString());
            }
          }
        });
      }
      // The message TextView exists only once the dialog has been shown, so centering it has to
      // come after builder.show().
      AlertDialog dialog = builder.show();
      TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
      messageText.setGravity(Gravity.CENTER);
      dialog.show();
    } catch (Exception e) {
      Log.e("bestPhoto", "buy_mesto . " + e.toString());
    }
  }

  /**
   * Runs on the UI thread from SendLikeTask's captcha branch. It shows the label, the captcha
   * image and an input, and Done repeats likes.add with captcha_sid and the typed captcha_key in a
   * new SendLikeTask. A rejected code leads back here through the same branch.
   */
  private void showCaptchaDialog() {
    try {
      AlertDialog.Builder captchaDialog = new AlertDialog.Builder(context);
      captchaDialog.setTitle(R.string.input_code);

      LinearLayout dialogLayout = new LinearLayout(context);
      dialogLayout.setOrientation(LinearLayout.VERTICAL);

      captchaLabel = new TextView(context);
      captchaLabel.setText(R.string.captcha_msg);
      captchaLabel.setGravity(Gravity.CENTER_HORIZONTAL);
      dialogLayout.addView(captchaLabel);

      captchaImage = new ImageView(context);
      captchaImage.setMinimumHeight(150);
      // showImageForEmptyUri covers captchaImageUrl still being "", the value SendLikeTask sets
      // before it parses a captcha.
      DisplayImageOptions displayBuilder = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load).showImageForEmptyUri(R.drawable.no_image)
              .resetViewBeforeLoading(true).cacheInMemory(true)
              .cacheOnDisk(true).build();
      ImageLoader imageLoader = ImageLoader.getInstance();
      ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
      imageLoader.init(config);
      imageLoader.displayImage(captchaImageUrl, captchaImage, displayBuilder);

      dialogLayout.addView(captchaImage);

      captchaInput = new EditText(context);
      captchaInput.setHint(R.string.input_here);
      dialogLayout.addView(captchaInput);

      captchaDialog.setView(dialogLayout);
      // Only a negative button is set, so dismissing the dialog any other way sends no like.
      captchaDialog.setNegativeButton("Готово", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          try {
            String requestUrl = "https://api.vk.com/method/likes.add?type=photo&owner_id=" + allClass.liderId + "&item_id=" + allClass.liderItem
                    + "&captcha_sid=" + captchaSid + "&captcha_key=" + captchaInput.getText().toString() + "&access_token=" + allClass.accessToken + "&v=5.21";
            new SendLikeTask().execute(new String[]{requestUrl});
          } catch (Exception e) {
            Log.e("bestPhoto", "captchaDialog . " + e.toString());
          }
        }
      });
      AlertDialog useCaptchaDialog = captchaDialog.create();
      useCaptchaDialog.show();
    } catch (Exception e) {
      Log.e("bestPhoto", "captchaDialog . " + e.toString());
    }
  }

  /**
   * Offline, the content frame is swapped for InternetFragment and no request is made. Otherwise
   * LiderLoadTask refreshes the leader shown on rootView.
   */
  private static void loadLider() {
    if (GlavActivity.isNetworkAvailable()) {
      new LiderLoadTask().execute(new String[]{"https://backend.example/?v=6&typ=lider"});
    } else {
      Log.e("bestphoto", "Нет интернет соединения");
      allClass.fragmentManager.beginTransaction().replace(R.id.content_frame, new InternetFragment()).commit();
    }
  }

  /**
   * Static nested class, so it holds no reference to a fragment instance. It reaches the screen
   * only through the static rootView and context, which means it draws into whichever layout was
   * inflated last.
   */
  private static class LiderLoadTask extends AsyncTask {
    protected String fetchResponse(String... urls) {
      // Stays "error" when the request throws or the response has no entity. showLider ignores
      // that value because it contains no "photo".
      String response = "error";
      try {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urls[0]);
        HttpResponse httpResponse = httpClient.execute(request);
        HttpEntity responseEntity = httpResponse.getEntity();
        if (responseEntity != null) {
          response = EntityUtils.toString(responseEntity);
        }
      } catch (Exception e) {
        Log.e("bestPhoto", "get_lider . " + e.toString());
      }
      return response;
    }

    /**
     * Only parses a body containing "photo". The leader id, item and photo URL it stores in
     * allClass are what the like request and the who-is-leader button use. For example, likes "12"
     * sets the text to lider_got, then 12, then likes.
     */
    protected void showLider(String response) {
      try {
        if (response.contains("photo")) {
          JSONObject json = new JSONObject(response);
          allClass.liderId = json.getString("id");
          allClass.liderPhotoUrl = json.getString("photo");
          allClass.liderItem = json.getString("lider_item");
          allClass.liderLikes = json.getString("likes");
          TextView textView = (TextView) rootView.findViewById(R.id.textViewLider);
          textView.setText(rootView.getResources().getString(R.string.lider_got) + " " + allClass.liderLikes + " " + rootView.getResources().getString(R.string.likes));
          ImageView imageView = (ImageView) rootView.findViewById(R.id.imgLider);
          DisplayImageOptions displayBuilder = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load).showImageOnFail(R.drawable.no_image)
                  .resetViewBeforeLoading(true).cacheInMemory(true)
                  .cacheOnDisk(true).build();
          ImageLoader imageLoader = ImageLoader.getInstance();
          ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
          imageLoader.init(config);
          imageLoader.displayImage(allClass.liderPhotoUrl, imageView, displayBuilder);
        }
      } catch (Exception e) {
        Log.e("bestPhoto", "get_lider . " + e.toString());
      }
    }

    @Override
    protected Object doInBackground(Object[] params) {
      // Callers pass a single String[] to the raw execute(Object...), so params is that very array
      // and the cast succeeds.
      return fetchResponse((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      showLider((String) result);
    }
  }

  /**
   * Inner class because it needs the fragment's getString and showToast.
   */
  private class BuyLikesTask extends AsyncTask {
    protected String fetchResponse(String... urls) {
      String response = "error";
      try {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urls[0]);
        HttpResponse httpResponse = httpClient.execute(request);
        HttpEntity responseEntity = httpResponse.getEntity();
        if (responseEntity != null) {
          response = EntityUtils.toString(responseEntity);
        }
      } catch (Exception e) {
        Log.e("bestPhoto", "buylider . " + e.toString());
      }
      return response;
    }

    /**
     * Success is recognised by "balans" in the body. The new balance replaces likeBalance, the
     * balance titles refresh and the leader is reloaded. Any other body, including the "error"
     * default, shows the error toast.
     */
    protected void handleBuyResponse(String response) {
      try {
        if (response.contains("balans")) {
          JSONObject json = new JSONObject(response);
          allClass.likeBalance = Integer.parseInt(json.getString("balans"));
          GlavActivity.updateBalanceTitles();
          showToast(getString(R.string.best_photo));
          new LiderLoadTask().execute(new String[]{"https://backend.example/?v=6&typ=lider"});
        } else {
          showToast(getString(R.string.error_added_url));
        }
      } catch (Exception e) {
        Log.e("bestPhoto", "buylider . " + e.toString());
      }
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return fetchResponse((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      handleBuyResponse((String) result);
    }
  }

  /**
   * Fetches the user's profile with photo_200_orig and crop_photo. These fill the avatar fields
   * that the buy dialog sends.
   */
  private class UserInfoTask extends AsyncTask {
    protected String fetchResponse(String... urls) {
      String response = "error";
      try {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urls[0]);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        HttpEntity responseEntity = httpResponse.getEntity();
        if (responseEntity != null) {
          response = EntityUtils.toString(responseEntity);
        }
      } catch (Exception e) {
        Log.e("bestPhoto", "get_user_infa . " + e.toString());
      }
      return response;
    }

    /**
     * Reads only the first element of the response array. When the fetch failed, the body "error"
     * also matches contains("error"), but new JSONObject("error") throws and the inner catch only
     * logs it.
     */
    protected void handleUserInfo(String response) {
      try {
        if (response.contains("photo_200_orig")) {
          JSONObject json = new JSONObject(response);
          JSONArray jsonArr = json.getJSONArray("response");
          allClass.avatarUrl = jsonArr.getJSONObject(0).getString("photo_200_orig");
          // If crop_photo is absent this throws after avatarUrl is already stored, leaving
          // avatarPhotoId unchanged.
          allClass.avatarPhotoId = jsonArr.getJSONObject(0).getJSONObject("crop_photo").getJSONObject("photo").getString("id");
        } else if (response.contains("error")) {
          try {
            JSONObject errObject = new JSONObject(response).getJSONObject("error");
            String errCode = errObject.getString("error_code");
            String errMsg = errObject.getString("error_msg");
            // Token is no longer valid: send the user back to authorization
            if (errMsg.equals("Access denied: no access to call this method") || errCode.equals("5")) {
              showToast("Требуется авторизация");
              GlavActivity.logout();
              context.startActivity(new Intent(context, MyActivity.class));
            }
          } catch (Exception e) {
            Log.e("bestPhoto", "get_user_infa . JSON error " + e.toString());
          }
        }
      } catch (Exception e) {
        Log.e("bestPhoto", "get_user_infa . " + e.toString());
      }
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return fetchResponse((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      handleUserInfo((String) result);
    }
  }

  /**
   * Likes the leader photo through vk.com likes.add. Only when that body has no "error" does it
   * report the like to the backend through like_lider on the same HttpClient and return the
   * backend's answer. Error paths return "error", so a captcha demand also ends in the golos_err
   * toast while the captcha dialog opens.
   */
  private class SendLikeTask extends AsyncTask {
    protected String fetchResponse(String... urls) {
      String resultResponse = "error";
      captchaSid = "";
      captchaImageUrl = "";
      try {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urls[0]);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        HttpEntity responseEntity = httpResponse.getEntity();
        if (responseEntity != null) {
          final String response = EntityUtils.toString(responseEntity);
          if (response.contains("error")) {
            JSONObject errObject = new JSONObject(response).getJSONObject("error");
            errorCode = errObject.getString("error_code");
            final String errMsg = errObject.getString("error_msg");
            // Runs on the background thread. The toast is posted to the UI thread, and the login
            // screen is started straight from here.
            if (errMsg.equals("Access denied: no access to call this method") || errorCode.equals("5")) {
              showToast("Требуется авторизация");
              GlavActivity.logout();
              context.startActivity(new Intent(context, MyActivity.class));
              return resultResponse;
            } else if (errorCode.equals("14")) {
              // Captcha required: pull sid and image url out of the raw response and ask the user
              ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                  // Each start index skips the matched prefix: 15 is the length of
                  // "\"captcha_sid\":\"" and 17 of "\",\"captcha_img\":\"". The parse relies on
                  // captcha_img directly following captcha_sid and on the body ending in "}}".
                  // Removing backslashes turns the JSON-escaped "\/" in the image URL back into
                  // "/".
                  captchaSid = response.substring(response.indexOf("\"captcha_sid\":\"") + 15, response.indexOf("\",\"captcha_img\":\""));
                  captchaImageUrl = response.substring(response.indexOf("\",\"captcha_img\":\"") + 17, response.indexOf("\"}}")).replace("\\", "");
                  showCaptchaDialog();
                }
              });
              return resultResponse;
            } else {
              return resultResponse;
            }
          }
          try {
            // Reached only when the likes.add body contains no "error" at all, anywhere.
            HttpGet httpGet1 = new HttpGet("https://backend.example/?v=6&typ=like_lider&id=" + allClass.userId + "&pass=" + allClass.randomPassword + "&lider_id=" + allClass.liderId + "&lider_item=" + allClass.liderItem);
            HttpResponse httpResponse1 = httpClient.execute(httpGet1);
            HttpEntity likeEntity = httpResponse1.getEntity();
            resultResponse = "error";
            if (likeEntity != null) {
              resultResponse = EntityUtils.toString(likeEntity);
            }
          } catch (Exception e) {
            Log.e("bestPhoto", "send_like_lider . doInBackground . " + e.toString());
          }
        }
      } catch (Exception e) {
        Log.e("Ошибка 1:", e.toString());
      }
      return resultResponse;
    }

    /**
     * Only the exact body "true" counts as success and triggers a leader reload. Anything else,
     * surrounding whitespace included, shows golos_err.
     */
    protected void handleLikeResponse(String response) {
      if (response.equals("true")) {
        showToast(getString(R.string.golos_add));
        new LiderLoadTask().execute(new String[]{"https://backend.example/?v=6&typ=lider"});
        return;
      }
      showToast(getString(R.string.golos_err));
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return fetchResponse((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
      handleLikeResponse((String) result);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Any exception during setup is logged and rootView is still returned, even if handlers were
   * only partly attached.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    try {
      rootView = inflater.inflate(R.layout.bestphoto, container, false);
      context = rootView.getContext();
      // Wrapped separately so a missing fab cannot stop the rest of the setup.
      try {
        GlavActivity.fab.hide();
      } catch (Exception e) {
      }
      liderImage = (ImageView) rootView.findViewById(R.id.imgLider);
      liderImage.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          try {
            // The first attempt carries no captcha parameters. If vk.com demands one, SendLikeTask
            // opens showCaptchaDialog, which resends with them.
            String requestUrl = "https://api.vk.com/method/likes.add?type=photo&owner_id=" + allClass.liderId + "&item_id=" + allClass.liderItem + "&access_token=" + allClass.accessToken + "&v=5.21";
            new SendLikeTask().execute(new String[]{requestUrl});
          } catch (Exception e) {
            Log.e("ERROR 1", e.toString());
          }
        }
      });
      whoLiderButton = (Button) rootView.findViewById(R.id.button_who_lider);
      whoLiderButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Uses the liderId from the last LiderLoadTask, or whatever allClass held before one
          // finished.
          Uri uri = Uri.parse("https://m.vk.com/id" + allClass.liderId);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
        }
      });
      buyPlaceButton = (Button) rootView.findViewById(R.id.button_buy_mesto);
      buyPlaceButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showBuyDialog();
        }
      });
      // Fills avatarUrl and avatarPhotoId, which the buy dialog's URLs send as user_photo and
      // lider_item.
      new UserInfoTask().execute(new String[]{"https://api.vk.com/method/users.get?access_token=" + allClass.accessToken + "&fields=photo_200_orig,crop_photo&v=5.21"});
      // Sets the shared toolbar title and records an open event each time the view is created.
      GlavActivity.toolbar.setTitle(R.string.lider);
      GlavActivity.trackEvent(context, "Фрагмент", "Лидер дня", "Открыт");
    } catch (Exception e) {
      Log.e("bestPhoto", "createView . " + e.toString());
    }
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * The leader is fetched on every resume rather than once in onCreateView, so returning to the
   * screen shows the current leader.
   */
  @Override
  public void onResume() {
    super.onResume();
    try {
      loadLider();
    } catch (Exception e) {
      Log.e("bestPhoto", "onResume . " + e.toString());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
