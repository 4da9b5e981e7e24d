/*
 * Turns a pasted VK link to a user page or group into a confirmation dialog, and on "yes" opens a
 * browser on a promo-service page for that target. processUrl parses the link and starts one of
 * three AsyncTasks. Numeric /id links go to UserInfoTask, /public links go to GroupInfoTask, and
 * any other path goes to ScreenNameTask, which resolves the name's type and id and then starts one
 * of the other two. Each task downloads on a background thread and parses in onPostExecute on the
 * UI thread. The shared fields actionType and targetId are set before each dialog appears and are
 * read later when its "yes" button is pressed.
 */
package app.ralvalix;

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
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen where the user pastes a VK link and confirms the target. All parsing results live in the
 * fields below, so a later link overwrites an earlier one.
 */
public class VkPromoFragment extends Fragment {

    private View rootView;
    private EditText urlInput;
    private Button addButton;
    /**
     * Taken from the inflated view in onCreateView and used to build dialogs, so showDialog works
     * only after the view exists.
     */
    private Context context;
    /**
     * Holds "frnd", "group" or "" and picks which promo page the dialog's "yes" button opens. An
     * empty value makes "yes" open nothing.
     */
    private String actionType = "";
    /**
     * Numeric VK id kept as text, taken either straight from the link or from the resolved
     * object_id.
     */
    private String targetId;
    private String screenName;

    // Static utility method
    private static boolean isNumeric(String str) {
        // Accepts anything Double.parseDouble accepts, so "123" and "1.5" both count as numeric
        // and "abc" does not.
        boolean result = false;
        try {
            Double.parseDouble(str);
            result = true;
        } catch (NumberFormatException e) {
            // ignore
        }
        return result;
    }

    /**
     * Runs on the UI thread from the button click. It only parses the link and starts a network
     * task; the dialog appears later from that task's onPostExecute.
     */
    void processUrl() {
        try {
            if (GlavActivity.isNetworkAvailable()) {
                String link = urlInput.getText().toString();
                if (link.equals("")) {
                    GlavActivity.showToast("Вставьте ссылку на свою страницу \n" +
                            "Или на группу");
                    return;
                }

                if (link.contains("vk.com")) {
                    // Checked before the generic path, so a link like "vk.com/idol" also lands
                    // here. Its remainder "ol" is not numeric, so it falls through to screen-name
                    // resolution.
                    if (link.contains("vk.com/id")) {
                        targetId = link.substring(link.indexOf("id") + 2);
                        if (targetId.contains("?")) {
                            targetId = targetId.substring(0, targetId.indexOf("?"));
                        }

                        if (isNumeric(targetId)) {
                            actionType = "frnd";
                            String userApiUrl = "https://api.vk.com/method/users.get?user_ids=" + targetId;
                            new UserInfoTask().execute(userApiUrl);
                        } else {
                            screenName = link.substring(link.indexOf("vk.com/") + 7);
                            if (screenName.contains("?")) {
                                screenName = screenName.substring(0, screenName.indexOf("?"));
                            }
                            String screenNameUrl = "https://api.vk.com/method/utils.resolveScreenName?screen_name=" + screenName;
                            new ScreenNameTask().execute(screenNameUrl);
                        }

                    } else if (link.contains("vk.com/public")) {
                        // For example, "vk.com/public456" yields "456", which is looked up as a
                        // group.
                        targetId = link.substring(link.indexOf("public") + 6);
                        if (targetId.contains("?")) {
                            targetId = targetId.substring(0, targetId.indexOf("?"));
                        }
                        actionType = "group";
                        String groupApiUrl = "https://api.vk.com/method/groups.getById?group_ids=" + targetId;
                        new GroupInfoTask().execute(groupApiUrl);

                    } else if (link.contains("vk.com/")) {
                        screenName = link.substring(link.indexOf("vk.com/") + 7);
                        if (screenName.contains("?")) {
                            screenName = screenName.substring(0, screenName.indexOf("?"));
                        }
                        String screenNameUrl = "https://api.vk.com/method/utils.resolveScreenName?screen_name=" + screenName;
                        new ScreenNameTask().execute(screenNameUrl);
                    }
                } else {
                    // Shown for any text that lacks "vk.com". A link containing "vk.com" without a
                    // following slash matches no branch and does nothing.
                    GlavActivity.showToast("Не правильная ссылка \n Удалите ее и посмотрите пример");
                }

            } else {
                Log.e("nakrutka", "Нет интернет соединения");
                // When offline, swaps the whole content frame for InternetFragment instead of
                // trying the request.
                allClass.fragmentManager
                        .beginTransaction()
                        .replace(R.id.content_frame, new InternetFragment())
                        .commit();
            }
        } catch (Exception e) {
            Log.e("nakrutka", "Функция get_my_id . " + e.toString());
        }
    }

    /**
     * The title argument is not applied; only the message is shown. The "yes" handler reads
     * actionType and targetId when it is clicked, not when the dialog is built.
     */
    void showDialog(String title, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Stays null unless actionType is "frnd" or "group", so after a failed
                            // lookup "yes" just closes the dialog.
                            Uri uri = null;
                            if (actionType.equals("frnd")) {
                                uri = Uri.parse("https://promo-service.example/app/add_friends.php?id=" + targetId + "&user_id=" + allClass.userId);
                            } else if (actionType.equals("group")) {
                                uri = Uri.parse("https://promo-service.example/app/add_group.php?id=" + targetId + "&user_id=" + allClass.userId);
                            }
                            if (uri != null) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(browserIntent);
                            }
                        }
                    });

            alertDialogBuilder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // Builder.show() creates and displays the dialog. The message TextView can only be
            // looked up after that, which is why centering follows the show call.
            AlertDialog alert = alertDialogBuilder.show();
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            alert.show();
        } catch (Exception e) {
            Log.e("nakrutka", "Фукция диалогового окна сообщения . " + e.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The layout's root view also supplies the Context stored for dialogs.
            rootView = inflater.inflate(R.layout.nakrutka, container, false);
            context = rootView.getContext();
            // Wrapped in its own try, so a failure to hide the progress indicator does not stop
            // the button from being wired up.
            try {
                GlavActivity.hideProgress();
            } catch (Exception e) {
            }
            urlInput = (EditText) rootView.findViewById(R.id.editPlatUrl);
            addButton = (Button) rootView.findViewById(R.id.btnPlatAddUrl);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processUrl();
                }
            });
            GlavActivity.trackEvent(context, "Фрагмент", "Накрутить", "Открыт");
        } catch (Exception e) {
            // If inflation or wiring fails, the exception is only logged and whatever rootView
            // holds is still returned.
            Log.e("", e.toString());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the shared toolbar shows this screen's title when the user comes
        // back to it.
        GlavActivity.toolbar.setTitle(R.string.nakrutit_friends);
    }

    /**
     * Looks up a numeric user id with users.get and asks to confirm boosting friends for that
     * person's full name.
     */
    private class UserInfoTask extends AsyncTask<String, Void, String> {
        private String fetchJson(String... args) {
            // The literal "error" is returned when the request throws or the response has no
            // entity. It contains no "response", so the handler sends it to the "contact admin"
            // toast branch.
            String jsonResult = "error";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(args[0]);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    jsonResult = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }

        protected void handleUserResponse(String response) {
            try {
                // Substring tests, not parsing, decide the branch. A body with neither "response"
                // nor "error" shows nothing at all.
                if (response.contains("response")) {
                    JSONObject jsonData = new JSONObject(response);
                    JSONArray responseArray = jsonData.getJSONArray("response");
                    // Only the first array element is used. An empty array throws here and is just
                    // logged.
                    JSONObject user = responseArray.getJSONObject(0);
                    if (user.toString().contains("id")) {
                        String fullName = user.getString("first_name") + " " + user.getString("last_name");
                        showDialog("", "Вы хотите накрутить друзей для " + fullName + "?");
                    } else {
                        showDialog("", "Не правильная ссылка");
                    }
                } else if (response.contains("error")) {
                    GlavActivity.showToast("Не правильная ссылка \n Обратитесь к админу");
                }
            } catch (Exception e) {
                Log.e("nakrutka", "Фукция парсинга Имени пользователя . " + e.toString());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUserResponse(result);
        }
    }

    /**
     * Same flow as UserInfoTask, but uses groups.getById and shows the group's name.
     */
    private class GroupInfoTask extends AsyncTask<String, Void, String> {
        private String fetchJson(String... args) {
            String jsonResult = "error";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(args[0]);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    jsonResult = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }

        protected void handleGroupResponse(String response) {
            try {
                // A failed group fetch ("error" or VK's error body) shows the "contact admin" message.
                if (response.contains("response")) {
                    JSONObject jsonData = new JSONObject(response);
                    JSONArray responseArray = jsonData.getJSONArray("response");
                    JSONObject group = responseArray.getJSONObject(0);
                    // Tests the object's JSON text for "name" before reading it, so a group entry
                    // without a name gets the wrong-link dialog instead of an exception.
                    if (group.toString().contains("name")) {
                        String groupName = group.getString("name");
                        showDialog("", "Вы хотите накрутить подписчиков в группу " + groupName + "?");
                    } else {
                        showDialog("", "Не правильная ссылка");
                    }
                } else if (response.contains("error")) {
                    GlavActivity.showToast("Не правильная ссылка \n Обратитесь к админу");
                }
            } catch (Exception e) {
                Log.e("nakrutka", "Фукция парсинга Имени группы . " + e.toString());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleGroupResponse(result);
        }
    }

    /**
     * Resolves a short page name into an object type and numeric id. It then chains into the
     * matching lookup task, so two network round trips happen before the dialog.
     */
    private class ScreenNameTask extends AsyncTask<String, Void, String> {
        private String fetchJson(String... args) {
            String jsonResult = "error";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(args[0]);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    jsonResult = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }

        protected void handleScreenNameResponse(String response) {
            try {
                // When the fetch failed, the body is the literal "error", which is not JSON. The
                // constructor then throws and the catch tells the user.
                JSONObject jsonData = new JSONObject(response);
                // Searches the whole JSON text for "type" rather than reading a key. Any body
                // without that word counts as a wrong link.
                if (jsonData.toString().contains("type")) {
                    JSONObject body = jsonData.getJSONObject("response");
                    String objectType = body.getString("type");
                    // A missing or non-integer object_id throws, and the user gets the "contact
                    // admin" toast from the catch.
                    int idNum = body.getInt("object_id");
                    targetId = String.valueOf(idNum);

                    // actionType is set here, before the chained task runs, so the dialog it later
                    // shows already opens the right promo page.
                    if (objectType.equals("group")) {
                        actionType = "group";
                        String groupApiUrl = "https://api.vk.com/method/groups.getById?group_ids=" + targetId;
                        new GroupInfoTask().execute(groupApiUrl);
                    } else if (objectType.equals("user")) {
                        actionType = "frnd";
                        String userApiUrl = "https://api.vk.com/method/users.get?user_ids=" + targetId;
                        new UserInfoTask().execute(userApiUrl);
                    } else {
                        // Reached for any resolved type other than "group" or "user". actionType
                        // keeps its previous value in this case.
                        GlavActivity.showToast("Не удалось опраделить тип ссылки. \nПожалуйста, обратитесь к админу");
                    }
                } else {
                    actionType = ""; // кнопка Да ничего не открывает для прежней ссылки
                    showDialog("", "Не правильная ссылка");
                }
            } catch (Exception e) {
                Log.e("nakrutka", "Фукция парсинга id объекта. " + e.toString());
                GlavActivity.showToast("Не правильная ссылка \n Обратитесь к админу");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleScreenNameResponse(result);
        }
    }

}
