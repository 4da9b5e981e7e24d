/*
 * Lists other users' open orders from the backend and lets the user tap one to like its VK item
 * and collect its cost. onCreateView stores the inflated view and its context in static fields,
 * wires the row click and applies the banner and bonus settings. onResume calls loadTasks, which
 * fetches the list off the main thread with TaskLoadTask and parses it into seven parallel static
 * lists behind a fresh adapter. A tap starts LikeTask with the row position, which indexes those
 * same lists. After a like, the balance is updated and the list reloaded, or the session is
 * dropped on an authorization error.
 */
package app.ralvalix;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The earn screen: other users' open orders. Tapping one likes its item on VK and reports the like
 * to the backend, which pays the order's cost.
 */
public class LikeTaskFragment extends Fragment {
  /**
   * Static so the static loadTasks, loadBanner and showBonusDay can reach the view and context.
   * Both are set in onCreateView.
   */
  private static View rootView;
  /**
   * Taken from the inflated view, and cast to Activity when the adapter is built, so it must be an
   * Activity context; also used to start MyActivity and to read strings.
   */
  private static Context context;

  /**
   * Read in parallel by position, like the lists of LikeFragment.
   */
  private static final ArrayList taskIds = new ArrayList();
  private static final ArrayList ownerIds = new ArrayList();
  private static final ArrayList itemIds = new ArrayList();
  private static final ArrayList types = new ArrayList();
  private static final ArrayList images = new ArrayList();
  private static final ArrayList texts = new ArrayList();
  /**
   * Holds display text rather than numbers: a cost of "3" is stored as "+3".
   */
  private static final ArrayList costs = new ArrayList();

  /**
   * When offline, the content frame is swapped for InternetFragment and no request is made.
   */
  public static void loadTasks() {
    // Every failure here is only logged, so a call before onCreateView, or without a fragment
    // manager, leaves the screen as it was.
    try {
      if (GlavActivity.isNetworkAvailable()) {
        // The one-element String[] reaches doInBackground as its params; the session's id and
        // password come from allClass at call time.
        new TaskLoadTask().execute(new String[]{"https://backend.example/?v=6&typ=tasks&id=" + allClass.userId + "&pass=" + allClass.randomPassword});
      } else {
        Log.e("likeTask", "Нет интернет соединения");
        // Goes through the shared fragment manager because this static method has no fragment of
        // its own.
        allClass.fragmentManager.beginTransaction().replace(R.id.content_frame, new InternetFragment()).commit();
      }
    } catch (Exception e) {
      Log.e("likeTask", "loadTasks . " + e.toString());
    }
  }

  /**
   * The ad banner is shown when the server's "banner" setting is 1.
   */
  public static void loadBanner() {
    try {
      // Any value other than 1, including 0, hides the banner; while rootView is null the call
      // throws and the catch only logs it.
      rootView.findViewById(R.id.bannerView).setVisibility(allClass.banner == 1 ? View.VISIBLE : View.GONE);
    } catch (Exception e) {
      Log.e("likeTask", "loadBanner . " + e.toString());
    }
  }

  /**
   * Shows the server's daily bonus text.
   */
  public static void showBonusDay() {
    try {
      TextView bonusText = (TextView) rootView.findViewById(R.id.bonusDayText);
      bonusText.setText(allClass.bonusDay);
      bonusText.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      Log.e("likeTask", "showBonusDay . " + e.toString());
    }
  }

  /**
   * Blocking GET that returns the body, or the literal "error" when the request throws or has no
   * entity; it is called only from doInBackground. That sentinel steers both callers: sendLike
   * treats any reply containing "error" as a VK failure, and a JSON parse of it fails and is
   * logged.
   */
  static String download(String url) {
    String response = "error";
    try {
      HttpClient httpClient = new DefaultHttpClient();
      // A new client is built on every call, so no connection state carries over between requests.
      HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
      HttpEntity responseEntity = httpResponse.getEntity();
      if (responseEntity != null) {
        response = EntityUtils.toString(responseEntity);
      }
    } catch (Exception e) {
      Log.e("likeTask", "download . " + e.toString());
    }
    return response;
  }

  private static class TaskLoadTask extends AsyncTask {
    protected void showTasks(String response) {
      try {
        // Runs on the main thread; settings under "reklama" are applied first, so a reply without
        // that object throws and leaves the list unchanged.
        JSONObject json = new JSONObject(response);
        GlavActivity.applyServerSettings(json.getJSONObject("reklama"));
        JSONObject responseObject = json.getJSONObject("response");
        // Cleared before the result check: a result other than 1 leaves all seven lists empty, the
        // adapter holds no rows and the placeholder shows.
        taskIds.clear();
        ownerIds.clear();
        itemIds.clear();
        types.clear();
        images.clear();
        texts.clear();
        costs.clear();
        if (responseObject.getInt("result") == 1) {
          JSONArray tasks = responseObject.getJSONArray("tasks");
          for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            // Each task must carry all seven keys; a missing one throws, ending the loop with the
            // lists partly filled and the previous adapter left in place.
            taskIds.add(task.getString("id"));
            ownerIds.add(task.getString("owner_id"));
            itemIds.add(task.getString("item_id"));
            types.add(task.getString("type"));
            images.add(task.getString("img"));
            texts.add(task.getString("txt"));
            costs.add("+" + task.getString("cost"));
          }
        }
        ListView listView = (ListView) rootView.findViewById(R.id.tasksListView);
        // A new adapter over the same list objects each time, so the rows follow the lists as they
        // now stand.
        listView.setAdapter(new ImageListAdapter((Activity) context, taskIds, images, texts, costs));
        rootView.findViewById(R.id.tasksEmptyText).setVisibility(taskIds.size() == 0 ? View.VISIBLE : View.GONE);
      } catch (Exception e) {
        Log.e("likeTask", "get_tasks . " + e.toString());
      }
    }

    @Override
    protected Object doInBackground(Object[] params) {
      // params is the String[] built in loadTasks; element 0 is the full request URL.
      return download(((String[]) params)[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
      showTasks((String) result);
    }
  }

  private static class LikeTask extends AsyncTask {
    /**
     * Likes the item on VK; only when VK answers without an error is the backend told, and its
     * reply becomes the result.
     */
    protected String sendLike(String position) {
      // The position is the tapped row, so it indexes the lists as they were filled by the last
      // showTasks.
      int i = Integer.parseInt(position);
      String response = download("https://api.vk.com/method/likes.add?type=" + types.get(i) + "&owner_id=" + ownerIds.get(i) + "&item_id=" + itemIds.get(i) + "&access_token=" + allClass.accessToken + "&v=5.21");
      // A plain substring test, so the literal "error" from a failed download also returns early;
      // that text is not JSON and ends in the error toast of handleLikeResponse.
      if (response.contains("error")) {
        return response;
      }
      // Sent only after VK accepted the like; the backend's reply, not VK's, reaches
      // handleLikeResponse.
      return download("https://backend.example/?v=6&typ=like_task&id=" + allClass.userId + "&pass=" + allClass.randomPassword + "&task_id=" + taskIds.get(i));
    }

    protected void handleLikeResponse(String response) {
      try {
        JSONObject json = new JSONObject(response);
        // A VK error object sits at the top level, while a backend reply carries "response"
        // instead.
        if (json.has("error")) {
          JSONObject errObject = json.getJSONObject("error");
          // Same rule as BestPhotoFragment: error code 5 or this exact message means logout.
          if (errObject.getString("error_msg").equals("Access denied: no access to call this method") || errObject.getString("error_code").equals("5")) {
            GlavActivity.showToast("Требуется авторизация");
            GlavActivity.logout();
            context.startActivity(new Intent(context, MyActivity.class));
          } else {
            GlavActivity.showToast(errObject.getString("error_msg"));
          }
          // Returning here skips the reload, so the list stays as it was after any error.
          return;
        }
        JSONObject responseObject = json.getJSONObject("response");
        // Only a result of 1 updates the balance from "bal"; the message is shown and the list
        // reloaded in either case, so a refused order also drops off when the backend no longer
        // lists it.
        if (responseObject.getInt("result") == 1) {
          allClass.likeBalance = responseObject.getInt("bal");
          GlavActivity.updateBalanceTitles();
        }
        GlavActivity.showToast(responseObject.getString("msg"));
        loadTasks();
      } catch (Exception e) {
        // Reached by non-JSON text such as the "error" sentinel, or by a reply missing the
        // expected keys.
        GlavActivity.showToast(context.getString(R.string.error_msg10));
        Log.e("likeTask", "like_task . " + e.toString());
      }
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return sendLike(((String[]) params)[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
      handleLikeResponse((String) result);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    try {
      rootView = inflater.inflate(R.layout.like_task, container, false);
      context = rootView.getContext();
      try {
        // The floating button may not exist yet; a failure to hide it must not abort building the
        // screen.
        GlavActivity.fab.hide();
      } catch (Exception e) {
      }
      ListView listView = (ListView) rootView.findViewById(R.id.tasksListView);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
          // The position travels as a string because the task's params are a String[].
          new LikeTask().execute(new String[]{String.valueOf(position)});
        }
      });
      // The settings may have come before this screen existed: apply them now.
      loadBanner();
      // Both an empty bonusDay and the text "false" mean there is no bonus to show.
      if (!allClass.bonusDay.equals("") && !allClass.bonusDay.equals("false")) showBonusDay();
      GlavActivity.toolbar.setTitle(R.string.zarabotok);
      GlavActivity.trackEvent(context, "Фрагмент", "Заработать", "Открыт");
    } catch (Exception e) {
      Log.e("likeTask", "createView . " + e.toString());
    }
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Called on every resume, so the first load comes after onCreateView has set rootView, and
    // returning to the screen refreshes the list.
    loadTasks();
  }
}
