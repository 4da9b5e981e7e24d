/*
 * Lets the user load photos or wall posts from a VK profile or community and submit one of them to
 * the app's server, with a price per like and a like count. The user types a link and picks photos
 * or wall from the context menu on the GetPost button. onContextItemSelected turns the link into
 * ownerId, either directly or through ResolveNameTask, and then loadItems starts LoadItemsTask,
 * whose parseItems fills four parallel lists and hands them to ImageListAdapter. Tapping a row
 * stores selectedIndex and opens showLikeDialog, which checks the price and count against
 * allClass.likeBalance and allClass.minCost. sendLike then builds the request, and SendLikeTask
 * applies the returned balance. mode, ownerId, selectedIndex and the lists are fields shared
 * across these steps, so each step relies on the one before it having set them.
 */
package app.ralvalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its working state in fields so the AsyncTask callbacks and dialog listeners can reach it.
 * mode and ownerId must be set before loadItems runs, and selectedIndex must point into the lists
 * before sendLike reads them.
 */
public class LikeFragment extends Fragment {

    /**
     * Set to "photo" or "post" by parseItems according to mode, and sent as the type parameter by
     * sendLike.
     */
    private String itemType;
    /**
     * The price per like and the number of likes, copied from the dialog's fields when it is
     * confirmed; sendLike validates and sends both.
     */
    private int price;
    private int likeCount;

    private ListView listView;

    private InputMethodManager inmManager;

    private View rootView;

    private Context context;
    private ImageListAdapter adapter;

    /**
     * Built by loadItems from mode and ownerId, then handed to LoadItemsTask.
     */
    private String requestUrl;
    /**
     * 1 selects the photo list and 3 the wall. It is set in onContextItemSelected and read both
     * when the request is built and when the reply is parsed, so both steps see the same choice
     * only if it stays unchanged during a load.
     */
    private int mode;
    private EditText urlInput;
    private ImageButton getPostButton;
    /**
     * VK owner id whose items are loaded. Community ids carry a leading minus, e.g. "-42" for
     * vk.com/public42, while user ids stay positive.
     */
    private String ownerId;
    /**
     * Short name taken from the link and sent to utils.resolveScreenName when the link has no
     * numeric id.
     */
    private String screenName;
    /**
     * Position of the tapped row. sendLike uses it as the index into all four lists, which works
     * because the adapter shows them in the same order.
     */
    private int selectedIndex;
    /**
     * Scratch value shared with pickPhotoUrl. Callers set it to the placeholder image before each
     * item, and pickPhotoUrl overwrites it only when it finds a size, so items without a picture
     * keep the placeholder.
     */
    String imageUrl;

    /**
     * Parallel lists of strings: index i in each holds the id, image address, text and like count
     * of the same row. They are passed as they are to ImageListAdapter, which is why they must
     * grow and shrink together.
     */
    private final ArrayList itemIds = new ArrayList();
    private final ArrayList imageUrls = new ArrayList();
    private final ArrayList texts = new ArrayList();
    private final ArrayList likeCounts = new ArrayList();

    /**
     * Picks an image address by testing size keys in a fixed order: 320 first, then 604, 640, 130,
     * 807, 1280 and 2560. Each test is a substring search on the object's whole JSON text. When no
     * key matches, or an exception is logged, imageUrl keeps its earlier value, and that value is
     * what gets returned.
     */
    private String pickPhotoUrl(JSONObject photos) {
        try{

            if (photos.toString().contains("photo_320")) {
                imageUrl = photos.getString("photo_320");
            } else if (photos.toString().contains("photo_604")) {
                imageUrl = photos.getString("photo_604");
            } else if (photos.toString().contains("photo_640")) {
                imageUrl = photos.getString("photo_640");
            } else if (photos.toString().contains("photo_130")) {
                imageUrl = photos.getString("photo_130");
            } else if (photos.toString().contains("photo_807")) {
                imageUrl = photos.getString("photo_807");
            } else if (photos.toString().contains("photo_1280")) {
                imageUrl = photos.getString("photo_1280");
            } else if (photos.toString().contains("photo_2560")) {
                imageUrl = photos.getString("photo_2560");
            }
        }catch (Exception e){
            Log.e("",e.toString());
        }

        return imageUrl;
    }
    /**
     * Builds a dialog with a price field, prefilled with allClass.minCost, and a count field,
     * prefilled with the most likes the balance buys at that price. Two text watchers keep the
     * fields consistent while the user types. The positive button validates both values before
     * calling sendLike, and on bad input it toasts and calls showLikeDialog again, which opens a
     * fresh dialog with the default values rather than the typed ones.
     */
    private void showLikeDialog(){
        try {

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            // The title shows the current allClass.likeBalance so the user can see the limit that
            // the checks below enforce.
            alert.setTitle(getString(R.string.dostupno) +allClass.likeBalance+" Like");

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView priceLabel = new TextView(context);
            priceLabel.setText(R.string.get_cost);
            priceLabel.setGravity(Gravity.CENTER);
            layout.addView(priceLabel); // Notice this is an add method

            final EditText priceinput = new EditText(context);
            priceinput.setInputType(InputType.TYPE_CLASS_NUMBER);
            priceinput.setText("" + allClass.minCost);
            priceinput.setHint(R.string.recommended);
            layout.addView(priceinput); // Another add method

            TextView colLikes = new TextView(context);
            colLikes.setText(R.string.input_count_likes);
            colLikes.setGravity(Gravity.CENTER);
            layout.addView(colLikes); // Notice this is an add method

            final EditText likesinput = new EditText(context);
            likesinput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The starting count uses the minimum price; if the price text cannot be parsed, the
            // count starts at 0.
            try {
                int int_price = Integer.parseInt(priceinput.getText().toString());
                int maxlikes = Math.round(allClass.likeBalance/int_price);
                likesinput.setText(""+maxlikes);
            } catch (Exception e) {
                Log.e("colBox",e.toString());
                likesinput.setText("0");
            }
            layout.addView(likesinput); // Another add method

            alert.setView(layout); // Again this is a set method, not add
            priceinput.setGravity(Gravity.CENTER);
            // Runs on every edit of the price. A price at or above minCost caps the count so that
            // count times price stays within the balance. A lower price is reset to minCost with a
            // toast. An empty or non-numeric field makes parseInt throw, and this is only logged.
            priceinput.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {

                        try {
                            int int_price = Integer.parseInt(priceinput.getText().toString());
                            // minCost is the lowest allowed price. A lower value is replaced
                            // by it, and that setText fires this listener again; the second pass
                            // sees the minimum and passes, so it does not loop.
                            if (int_price >= allClass.minCost) {
                                // Largest count the balance can pay for at this price, e.g. 100
                                // likes at 3 each gives 33 (cost 99).
                                int maxlikes = Math.round(allClass.likeBalance / int_price);
                                // A single like already costs more than the whole balance, so only
                                // a warning is shown and the count is left alone.
                                if (int_price > allClass.likeBalance) {
                                    GlavActivity.showToast(getString(R.string.malo_likes));
                                } else if ((Integer.parseInt(likesinput.getText().toString()) * int_price) > allClass.likeBalance) {
                                    likesinput.setText("" + maxlikes);
                                }
                            } else {
                                String tosttext = getString(R.string.costLikeMin) + " " + allClass.minCost + " " + getString(R.string.costLikeMin2);
                                GlavActivity.showToast(tosttext);
                                priceinput.setText("" + allClass.minCost);
                            }
                        } catch (Exception e) {
                            Log.e("colBox",e.toString());
                        }
                    }catch (Exception e) {
                        Log.e("addTextChangedListener",e.toString());
                    }
                }

            });
            likesinput.setGravity(Gravity.CENTER);
            // Runs on every edit of the count and only warns. When count times price exceeds the
            // balance, it toasts the largest affordable count and what that would cost, without
            // changing the field. When the price watcher sets the count to that maximum, this
            // check passes, so no extra toast follows.
            likesinput.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        int int_price = Integer.parseInt(priceinput.getText().toString());
                        int maxlikes = Math.round(allClass.likeBalance/int_price);
                        try {
                            int int_count = Integer.parseInt(likesinput.getText().toString());
                            if (int_count * int_price > allClass.likeBalance) {
                                String tosttext = getString(R.string.malo_likes2)+" "+String.valueOf(maxlikes)+" "+getString(R.string.likes)+
                                        "\n Будет снято "+String.valueOf(maxlikes*int_price)+" "+getString(R.string.likes);
                                GlavActivity.showToast(tosttext);
                            }
                        } catch (Exception e) {
                            Log.e("colBox",e.toString());
                        }
                    } catch (Exception e) {
                        Log.e("addTextChangedListener",e.toString());
                    }
                }

            });

            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            // Reads the price first and then the count. A value that cannot be parsed toasts a
            // prompt and reopens the dialog. Once both are numbers, it repeats the balance check
            // and calls sendLike only when count times price fits, e.g. 40 likes at 5 with a
            // balance of 200. Otherwise it toasts the affordable maximum and reopens the dialog.
            alert.setPositiveButton(R.string.gotovo, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        try {
                            price = Integer.parseInt(priceinput.getText().toString());
                            try {
                                likeCount = Integer.parseInt(likesinput.getText().toString());
                            } catch (Exception e) {
                                GlavActivity.showToast("Укажите кол-во лайков");
                                showLikeDialog();
                                return;
                            }

                        } catch (Exception e) {
                            GlavActivity.showToast("Укажите цену за 1 лайк");
                            showLikeDialog();
                            return;
                        }
                    } catch (Exception e) {
                        Log.e("setPositiveButton2",e.toString());
                        return;
                    }
                    try {
                        // Computed only for the message in the over-budget branch.
                        int maxlikes = Math.round(allClass.likeBalance / price);
                        if ((likeCount * price) <= allClass.likeBalance) {
                            try {
                                sendLike();
                            } catch (Exception e) {
                                Log.e("setPositiveButton1", e.toString());
                            }
                        } else {
                            String tosttext = getString(R.string.malo_likes2) + " " + String.valueOf(maxlikes) + " " + getString(R.string.likes) +
                                    "\n Будет снято " + String.valueOf(maxlikes * price) + " " + getString(R.string.likes);
                            GlavActivity.showToast(tosttext);
                            showLikeDialog();
                        }
                    } catch (Exception e) {
                        Log.e("setPositiveButton2",e.toString());
                    }

                }
            });
            alert.show();
        } catch (Exception e) {

            Log.e("getkol",e.toString());
        }
    }

    /**
     * Sends the submission on a background thread and applies the server's JSON reply on the UI
     * thread. execute must be given a one-element String array holding the request address.
     */
    private class SendLikeTask extends AsyncTask {
        /**
         * Performs a GET on urls[0] and returns the body. The literal "error" is returned when the
         * request throws or has no body.
         */
        protected String downloadText(String... urls) {
            String response = "error";

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse getResponse = httpclient.execute(new HttpGet(urls[0]));
                HttpEntity httpEntity = getResponse.getEntity();

                if (httpEntity != null) {
                    response = EntityUtils.toString(httpEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
        /**
         * Hides the progress dialog first, so it closes whatever the outcome. The reply must
         * contain a "reklama" object, which goes to GlavActivity.applyServerSettings, and a
         * "response" object whose result 1 means success; any other result shows the server's msg.
         * An "error" body or a missing key throws inside the try and is only logged, with no
         * message shown to the user.
         */
        protected void handleLikeResponse(String response) {
            GlavActivity.hideProgress();
            try {
                final JSONObject json = new JSONObject(response);
                GlavActivity.applyServerSettings(json.getJSONObject("reklama"));

                JSONObject jsonObject = json.getJSONObject("response");

                if (jsonObject.getInt("result") == 1){
                    // On success the server returns the new balance, which replaces the local like
                    // count before the titles refresh.
                    allClass.likeBalance = jsonObject.getInt("balans");
                    GlavActivity.updateBalanceTitles();
                    showMessage("",getString(R.string.url_dobavlen));
                }else {
                    showMessage("",jsonObject.getString("msg"));
                }
            }catch (Exception e) {
                Log.e("TwoActivity", "Парсер ответа отправки записи . "+e.toString());
            }
        }
        @Override
        protected Object doInBackground(Object[] params) {

            // The cast holds because the only execute call passes a String array.
            return downloadText((String[]) params);
        }

        /**
         * Runs on the UI thread with the string returned by doInBackground, which is why dialogs
         * and titles can be updated from handleLikeResponse.
         */
        protected void onPostExecute(Object ob) {

            handleLikeResponse((String) ob);
        }
    }

    /**
     * Validates and submits the selected item. When offline, it replaces the content frame with
     * InternetFragment instead. It needs a price above 1 and a positive count whose total fits the
     * balance; otherwise it toasts and reopens the dialog. When the checks pass, it shows
     * progress, builds the request from the lists at selectedIndex and the dialog values, and
     * starts SendLikeTask. Any exception ends in a toast asking for a valid like count.
     */
    private void sendLike(){
        try {
            String item_id,imgUrl,urlComent;
            if (GlavActivity.isNetworkAvailable()) {
                // Rejects only prices of 1 or below. The toast quotes allClass.minCost, the floor
                // that the dialog's price watcher enforces.
                if (price > 1) {
                    if (likeCount > 0 && (likeCount * price) <= allClass.likeBalance) {
                        GlavActivity.showProgress(context, context.getResources().getString(R.string.like_title), context.getResources().getString(R.string.please_wait));
                        urlComent = "";
                        // Text of 255 characters or more is cut to its first 255, e.g. a
                        // 300-character post sends 255. A failure reading the entry leaves the
                        // text empty.
                        try {
                            urlComent = texts.get(selectedIndex).toString();
                            if (urlComent.length() >= 255) {
                                urlComent = urlComent.substring(0, 255);
                            }
                        } catch (Exception d) {

                        }
                        String zapross;
                        item_id = String.valueOf(itemIds.get(selectedIndex));
                        imgUrl = String.valueOf(imageUrls.get(selectedIndex));
                        // The image address and the text are URL-encoded; the other values are
                        // appended as they stand.
                        zapross = "https://likeobmen.ru/?v=6&typ=addUrl&id=" + allClass.userId + "&pass=" + allClass.randomPassword + "&item_id=" + item_id + "&owner_id=" + ownerId + "&cost=" + price + "&type=" + itemType + "&likes=" + likeCount + "&img=" + URLEncoder.encode(imgUrl, "UTF-8") + "&txt=" + URLEncoder.encode(urlComent, "UTF-8");

                        // The address goes in as a one-element array because SendLikeTask reads
                        // only urls[0].
                        new SendLikeTask().execute(new String[]{zapross});

                    } else {
                        GlavActivity.showToast(getString(R.string.malo_likes));
                        showLikeDialog();
                    }
                } else {
                    String tosttext = getString(R.string.costLikeMin) + " " + allClass.minCost + " " + getString(R.string.costLikeMin2);
                    GlavActivity.showToast(tosttext);
                    showLikeDialog();
                }
            } else {
                // Without a connection, the screen is swapped for InternetFragment rather than
                // attempting the request.
                Log.e("TwoActivity", "Нет интернет соединения");
                allClass.fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, new InternetFragment())
                        .commit();
            }
        } catch (Exception e) {
            Log.e("",e.toString());
            GlavActivity.showToast("Укажите верное количество Like");
        }
    }
    /**
     * Reports whether Double.parseDouble accepts the string. For example, "123" passes, and "ol",
     * taken from vk.com/idol, does not. onContextItemSelected uses this to tell a numeric id link
     * from a screen name that starts with "id".
     */
    private static boolean isNumeric(String in) {
        boolean result;

        try {
            double num = Double.parseDouble(in);
            result = true;
        }
        catch (NumberFormatException e) {
            result = false;
        }

        return result;
    }
    /**
     * Fetches a VK API list in the background and turns the JSON into rows. The address comes from
     * loadItems, and the parsing branch depends on mode when the reply arrives.
     */
    class LoadItemsTask extends AsyncTask {
        /**
         * Returns the response body, or "error" when the request fails or has no body; parseItems
         * treats "error" as a reply without "count".
         */
        protected String downloadText(String... urls) {
            String response = "error";

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse getResponse = httpclient.execute(new HttpGet(urls[0]));
                HttpEntity httpEntity = getResponse.getEntity();

                if (httpEntity != null) {
                    response = EntityUtils.toString(httpEntity);
                }
            } catch (Exception e) {
                Log.e("Ошибка", e.toString());
            }

            return response;
        }

        /**
         * Treats any reply containing "count" as a list, and otherwise reads it as a VK error
         * object. For mode 1, each photo row appends to all four lists. For mode 3, each post is
         * parsed in its own try, so a bad post is skipped without stopping the rest. A new
         * ImageListAdapter then wraps the lists and is set on listView, and the progress dialog is
         * hidden at the end.
         */
        protected void parseItems(final String response) {

            if (response.contains("count")){
                // An exactly empty result shows a not-found message. Parsing still continues and
                // sets an adapter over the empty lists.
                if (response.contains("{\"response\":{\"count\":0,\"items\":[]}}")){
                    showMessage("",getString(R.string.not_find2));
                }
                if (mode == 1){
                    try {
                        final JSONObject json = new JSONObject(response);
                        JSONObject jsonObject = json.getJSONObject("response");
                        JSONArray items = jsonObject.getJSONArray("items");

                        itemType = "photo";

                        // A JSONException from any row, such as a missing text or likes key, ends
                        // the whole loop, and no adapter is set for this load.
                        for (int i = 0; i< items.length(); i++) {
                            // Reset before each row, so a photo whose sizes do not match keeps the
                            // placeholder instead of the previous row's image.
                            imageUrl ="https://likeobmen.ru/images/no_img.jpg";
                            JSONObject row = items.getJSONObject(i);

                            itemIds.add(row.getString("id"));
                            texts.add(row.getString("text"));
                            // pickPhotoUrl writes imageUrl itself, so its return value is not
                            // needed here.
                            pickPhotoUrl(row);
                            imageUrls.add(imageUrl);
                            likeCounts.add(row.getJSONObject("likes").getString("count"));
                        }
                        adapter = new ImageListAdapter((Activity) context,itemIds, imageUrls, texts, likeCounts);
                        listView.setAdapter(adapter);
                    } catch (JSONException e) {
                        Log.e("Ошибка: ", e.toString());
                    }
                }else if (mode == 3){
                    try {
                        final JSONObject json = new JSONObject(response);
                        JSONObject jsonObject = json.getJSONObject("response");
                        JSONArray items = jsonObject.getJSONArray("items");

                        itemType = "post";

                        for (int i = 0; i < items.length(); i++) {
                            // The try is per post, so a post that fails partway adds nothing and
                            // the four lists stay the same length.
                            try {
                            imageUrl ="https://likeobmen.ru/images/no_img.jpg";
                            JSONObject row = items.getJSONObject(i);
                            String rows = row.toString();
                            String id = row.getString("id");

                            JSONObject likes = row.getJSONObject("likes");
                            String count = likes.getString("count");
                            String text = row.getString("text");
                            // Backslashes, quotes and ampersands are removed from the post text
                            // before it is shown or sent.
                            text = stripQuotes(text);

                            // For a repost, the text and picture come from the first copy_history
                            // entry and replace the wrapper's own text. Only the first attachment
                            // of that entry is looked at.
                            if (rows.contains("copy_history")){
                                JSONArray history = row.getJSONArray("copy_history");
                                text = stripQuotes(history.getJSONObject(0).getString("text").replace("\\",""));

                                if(history.getJSONObject(0).toString().contains("attachments")) {
                                    JSONArray attachments = history.getJSONObject(0).getJSONArray("attachments");
                                    String type = attachments.getJSONObject(0).getString("type");
                                    // The attachment's payload sits under a key named after its
                                    // type, e.g. a "photo" attachment is read from the "photo"
                                    // key.
                                    JSONObject photos = attachments.getJSONObject(0).getJSONObject(type);
                                    imageUrl = pickPhotoUrl(photos);
                                }
                            } else if (rows.contains("attachments")){
                                // Only link, video and photo attachments are read. Any other type
                                // keeps the placeholder image and the post's own text.
                                JSONArray attachments = row.getJSONArray("attachments");
                                String type = attachments.getJSONObject(0).getString("type");
                                JSONObject photos = attachments.getJSONObject(0).getJSONObject(type);
                                // A link with empty post text borrows the link's description. Its
                                // picture, if any, comes from the nested photo object.
                                if(type.equals("link")){
                                    if (text.equals("")) {
                                        if (photos.toString().contains("description")){
                                            text = stripQuotes(photos.getString("description"));
                                        }
                                    }
                                    if(photos.toString().contains("photo")) {
                                        JSONObject photo = photos.getJSONObject("photo");
                                        imageUrl = pickPhotoUrl(photo);
                                    }

                                }else if(type.equals("video")){
                                    // A video with empty post text likewise borrows the
                                    // description. Its preview image is picked from the size keys
                                    // of the video object itself.
                                    if(text.equals("")) {
                                        if (photos.toString().contains("description")){
                                            text = stripQuotes(photos.getString("description"));
                                        }
                                    }
                                    imageUrl = pickPhotoUrl(photos);
                                }else if(type.equals("photo")){

                                    imageUrl = pickPhotoUrl(photos);

                                }
                            }
                            // All four lists grow only once the whole post has parsed, so they stay in step.
                            itemIds.add(id);
                            likeCounts.add(count);
                            texts.add(text);
                            imageUrls.add(imageUrl);

                        } catch(Exception ex1){
                            Log.e("Ошибка",ex1.toString());
                        }
                        }
                        // A fresh adapter is built for every load over the same list objects,
                        // which clearLists emptied before the request.
                        adapter = new ImageListAdapter((Activity) context,itemIds, imageUrls, texts, likeCounts);
                        listView.setAdapter(adapter);
                    } catch (JSONException e) {
                        Log.e("Ошибка: ", e.toString());
                    }
                }
            } else {
                // A reply without "count" is read as a VK error. Either "access denied" or error
                // code 5 signs the user out and opens MyActivity. The "error" fallback string
                // cannot parse, so it is only logged.
                try {
                    final JSONObject json = new JSONObject(response);
                    JSONObject jsonObject = json.getJSONObject("error");
                    String errorCode = jsonObject.getString("error_code");
                    if (jsonObject.getString("error_msg").equals("Access denied: no access to call this method") || errorCode.equals("5")) {
                        GlavActivity.showToast("Требуется авторизация");
                        GlavActivity.logout();
                        context.startActivity(new Intent(context, MyActivity.class));

                    }
                } catch (Exception e){
                    Log.e("TwoActivity","JSON error . "+e.toString());
                }
            }

            // Closes the progress dialog that loadItems or ResolveNameTask opened.
            GlavActivity.hideProgress();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Same cast as in SendLikeTask: loadItems passes a String array.
            return downloadText((String[]) params);
        }

        protected void onPostExecute(Object ob) {

            // Runs on the UI thread, which parseItems needs for setting the adapter and showing
            // dialogs.
            parseItems((String) ob);
        }
    }
    /**
     * Builds the VK request for the current mode and ownerId, shows progress, and starts
     * LoadItemsTask. When offline, it replaces the content frame with InternetFragment. Errors
     * while building the request are logged, and no load starts.
     */
    private void loadItems() {
    try{
        if (GlavActivity.isNetworkAvailable()) {
            GlavActivity.showProgress(context, context.getResources().getString(R.string.restart_title), context.getResources().getString(R.string.please_wait));


            // Photos are fetched up to 200 at a time with extended=1, using allClass.accessToken
            // and API version 5.60.
            if (mode == 1) {
                requestUrl = "https://api.vk.com/method/photos.getAll?count=200"
                        + "&owner_id=" + ownerId
                        + "&extended=1"
                        + "&access_token=" + allClass.accessToken
                        + "&v=5.60";
            } else if (mode == 3) {
                // Wall posts are fetched up to 100 at a time. The owner id keeps its minus sign,
                // so community walls load the same way as user walls.
                requestUrl = "https://api.vk.com/method/wall.get?count=100"
                        + "&owner_id=" + ownerId
                        + "&access_token=" + allClass.accessToken
                        + "&v=5.60";

            }

            new LoadItemsTask().execute(new String[]{requestUrl});
        } else {
            Log.e("TwoActivity", "Нет интернет соединения");
            allClass.fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, new InternetFragment())
                    .commit();
        }
    }catch (Exception e) {
        Log.e("",e.toString());
    }
    }

    /**
     * Empties all four lists together, so positions stay aligned for the next load;
     * onContextItemSelected calls it before each new request. It also switches to InternetFragment
     * when offline.
     */
    private void clearLists() {
        itemIds.clear();
        texts.clear();
        imageUrls.clear();
        likeCounts.clear();
        if (!GlavActivity.isNetworkAvailable()) {
            Log.e("TwoActivity", "Нет интернет соединения");
            allClass.fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, new InternetFragment())
                    .commit();
        }
    }

    /**
     * Turns a screen name into ownerId through utils.resolveScreenName and then chains into
     * loadItems, reusing the mode already chosen.
     */
    private class ResolveNameTask extends AsyncTask {
        protected String downloadText(String... urls) {
            String response = "error";

            try {
                // Opens the same progress dialog that parseItems later hides once the items
                // arrive.
                GlavActivity.showProgress(context, context.getResources().getString(R.string.restart_title), context.getResources().getString(R.string.please_wait));
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse getResponse = httpclient.execute(new HttpGet(urls[0]));
                HttpEntity httpEntity = getResponse.getEntity();

                if (httpEntity != null) {
                    response = EntityUtils.toString(httpEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
        /**
         * A reply whose text contains "type" is taken as resolved. object_id becomes ownerId, with
         * a leading minus for groups: type group with id 42 gives "-42", while a user id stays
         * positive. Any other reply shows an error message, and parse errors are only logged.
         */
        protected void parseScreenName(String response) {
            try {
                final JSONObject json = new JSONObject(response);
                String objectId;
                if (json.toString().contains("type")) {
                    JSONObject jsonObject = json.getJSONObject("response");
                    String type = jsonObject.getString("type");
                    objectId = String.valueOf(jsonObject.getInt("object_id"));
                    ownerId = objectId;
                    if (type.equals("group")) {
                        ownerId = "-" + objectId;
                    }
                    loadItems();
                } else {
                    showMessage("","Не правильная ссылка");
                }
            } catch (Exception e) {
                Log.e("TwoActivity","Функция парсинга id объекта. "+e.toString());
            }
        }
        @Override
        protected Object doInBackground(Object[] params) {
            return downloadText((String[]) params);
        }

        protected void onPostExecute(Object ob) {

            parseScreenName((String) ob);
        }
    }

    /**
     * Deletes backslashes, then double quotes and ampersands. For example, say "hi" & go becomes
     * say hi  go, with the ampersand gone and its surrounding spaces left.
     */
    String stripQuotes(String text) {
        String ResText = text;
        ResText = ResText.replace("\\","");
        ResText = ResText.replace("\\n","\n");
        ResText = ResText.replace("\"","");
        ResText = ResText.replace("&","");
        return ResText;
    }
    /**
     * Shows the message in a dialog with a single OK button. The message view only exists after
     * show(), so the dialog is shown before findViewById is used to centre its text.
     */
    void showMessage(String title,String message)
    {   try{
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(message);
        alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert1 = alert.show();

        TextView messageText = (TextView) alert1.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert1.show();
    }catch (Exception e) {
        Log.e("TwoActivity","Функция диалогового окна сообщения . "+e.toString());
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

    /**
     * Handles the photos or wall choice. It sets mode, detaches the old adapter, clears the lists,
     * derives ownerId from the typed link and starts loading, either directly or through
     * ResolveNameTask. Every error is logged, and the selection still reports as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            if (GlavActivity.isNetworkAvailable()) {
                TextView text = (TextView)rootView.findViewById(R.id.HintAddtextView);
                text.setVisibility(View.INVISIBLE);
                // The old adapter is detached before the lists are cleared, so the view stops
                // showing rows from lists that are about to be emptied.
                listView.setAdapter(null);
                String  getUrl = urlInput.getText().toString();
                ownerId = "";
                switch (item.getItemId()) {
                    case R.id.itemGetPhoto:
                        mode = 1;
                        break;
                    case R.id.itemGetWall:
                        mode = 3;
                        break;
                    default:
                        // An unknown item returns before the lists are cleared or any load starts.
                        return super.onContextItemSelected(item);
                }
                clearLists();
                if (getUrl.contains("=photo") || getUrl.contains("/photo")|| getUrl.contains("=wall")|| getUrl.contains("/wall")) {

                    // When the link contains photo, the owner id is the text after it up to the
                    // first underscore, e.g. vk.com/photo-42_100 gives "-42"; wall links work the
                    // same way, so wall5_10 gives "5". A missing underscore makes substring throw,
                    // and the outer catch logs it.
                    if (getUrl.contains("photo")) {
                        String getPhotoid = getUrl.substring(getUrl.indexOf("photo") + 5);

                        ownerId = getPhotoid.substring(0, getPhotoid.indexOf("_"));
                    }
                    else if (getUrl.contains("wall")) {
                        String getPhotoid = getUrl.substring(getUrl.indexOf("wall") + 4);
                        ownerId = getPhotoid.substring(0, getPhotoid.indexOf("_"));
                    }

                    loadItems();
                } else if (getUrl.contains("vk.com/id")) {

                    ownerId = getUrl.substring(getUrl.indexOf("id") + 2);

                    if (ownerId.contains("?")) {
                        ownerId = ownerId.substring(0, ownerId.indexOf("?"));
                    }

                    if (isNumeric(ownerId)) {
                        loadItems();
                    } else {
                        // A non-numeric remainder, as from vk.com/idol, means the path is a screen
                        // name that starts with id, so the whole path is resolved instead.
                        screenName = getUrl.substring(getUrl.indexOf("vk.com/") + 7);

                        if (screenName.contains("?")) {
                            screenName = screenName.substring(0, screenName.indexOf("?"));
                        }

                        new ResolveNameTask().execute(new String[]{"https://api.vk.com/method/utils.resolveScreenName?screen_name=" + screenName});
                    }

                } else if (getUrl.contains("vk.com/public")){
                    // The digits after public are a community id, so a minus is added:
                    // vk.com/public42 gives "-42".
                    ownerId = "-" + getUrl.substring(getUrl.indexOf("public") + 6);
                    if (ownerId.contains("?")) {
                        ownerId = ownerId.substring(0, ownerId.indexOf("?"));
                    }
                    loadItems();
                } else if (getUrl.contains("vk.com/")) {

                    screenName = getUrl.substring(getUrl.indexOf("vk.com/") + 7);

                    if (screenName.contains("?")) {
                        screenName = screenName.substring(0, screenName.indexOf("?"));
                    }

                    new ResolveNameTask().execute(new String[]{"https://api.vk.com/method/utils.resolveScreenName?screen_name=" + screenName});
                } else {
                    // Any text that is not a VK link, including an empty field, loads the
                    // signed-in user's own items.
                    ownerId = allClass.userId;
                    loadItems();
                }

            } else {
                Log.e("TwoActivity", "Нет интернет соединения");
                allClass.fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, new InternetFragment())
                        .commit();
            }
        } catch (Exception e) {
            Log.e("TwoActivity","Функция onContextItemSelected"+e.toString());

        }
        // Returns true for both handled items and logged errors, marking the selection as
        // consumed.
        return true;
    }
    /**
     * Builds the photo or wall menu opened from the GetPost button. Its item ids are the ones
     * matched in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        try {
            menu.setHeaderTitle(R.string.poluchit);
            MenuInflater inflater = ((Activity) context)
                    .getMenuInflater();
            inflater.inflate(R.menu.context_menu, menu);

        } catch (Exception e) {
            Log.e("",e.toString());
        }
    }
    /**
     * Inflates the layout and wires it up. context comes from the root view and is used by every
     * dialog, task and resource lookup afterwards. The GetPost button is registered for the
     * context menu and opens it on a plain click, and tapping a row records its position before
     * opening the like dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            rootView = inflater.inflate(R.layout.two, container, false);
            context = rootView.getContext();
            try {

                // Hiding the floating button may fail, and the failure is ignored so the rest of
                // the setup still runs.
                GlavActivity.fab.hide();
            } catch (Exception e) {
            }
            urlInput = (EditText) rootView.findViewById(R.id.editUrl);
            getPostButton = (ImageButton) rootView.findViewById(R.id.GetPost);
            registerForContextMenu(getPostButton);
            inmManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            listView = (ListView) rootView.findViewById(R.id.adaptView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    selectedIndex = position;
                    showLikeDialog();                 }
            });
            getPostButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    ((Activity)context).openContextMenu(v);
                }
            });
            // Sets the toolbar title for this screen and records an analytics event that the
            // screen was opened.
            GlavActivity.toolbar.setTitle(R.string.nakrutit);
            GlavActivity.trackEvent(context,"Фрагмент","Накрутить", "Открыт");

        } catch (Exception e) {
            Log.e("",e.toString());
        }
        return rootView;
    }
}
