/*
 * Lets a user claim a referral bonus by entering the id of the friend who invited them, and
 * explains how to earn bonuses by inviting others. The button handler rejects an empty id or the
 * user's own id with a dialog; otherwise it starts FriendScanTask with a friend_scan request. The
 * task downloads the reply off the main thread, then on the main thread applies the reklama
 * settings and either stores the new balance and reports both bonuses or shows the server's
 * message. Errors at any step are logged, not shown.
 */
package app.ralvalix;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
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

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FriendInviteFragment extends Fragment {
    private View rootView;
    /**
     * Static and overwritten by each onCreateView; showDialog builds its dialogs on it, so they
     * use the latest view's context.
     */
    private static Context context;
    /**
     * Holds the text read from the input field at the last button press.
     */
    String friendId;


    /**
     * Builds a dialog with a single OK button that cancels it. The message TextView can be looked
     * up only after show() has created the dialog's views, which is why the centring comes after
     * the first show().
     */
    void showDialog(String title, String message)
    {
        try
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setMessage(message);
            adb.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            AlertDialog ad = adb.show();
            TextView messageText = (TextView) ad.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            ad.show();
        }
        catch (Exception e)
        {
            Log.e("TwoActivity", "Фукция диалогового окна сообщения . "+e.toString());
        }
    }


    private class FriendScanTask extends AsyncTask
    {
        /**
         * Runs on the worker thread. Returns the raw body, or the literal "error" when the request
         * throws or the reply has no entity; handleResponse then fails to parse that and only
         * logs.
         */
        protected String download(String... urls)
        {
            String response = "error";
            try
            {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(urls[0]);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();

                if (httpEntity != null)
                {
                    response = EntityUtils.toString(httpEntity);
                }
            }
            catch (Exception e)
            {
                Log.e("friend_invite","friend_scan . "+e.toString());
            }
            return response;
        }

        /**
         * Expects an object with reklama and response. A response.result of 1 means the bonus was
         * granted and bal carries the new balance, e.g. bal 150 sets likeBalance to 150 before the
         * titles refresh. Any other result shows response.msg. A missing key throws and is only
         * logged.
         */
        protected void handleResponse(String result)
        {
            try
            {
                JSONObject json = new JSONObject(result);
                GlavActivity.applyServerSettings(json.getJSONObject("reklama"));
                JSONObject response = json.getJSONObject("response");

                if (response.getInt("result") == 1)
                {
                    allClass.likeBalance=response.getInt("bal");
                    GlavActivity.updateBalanceTitles();
                    showDialog("","Тебе зачислено "+allClass.invitedBonus+" лайков. \n И другу зачислено "+allClass.inviterBonus+" лайков.");
                }
                else
                {
                    showDialog("",response.getString("msg"));
                }
            }
            catch (Exception e)
            {
                Log.e("friend_invite","friend_scan . onPostExecute . "+e.toString());
            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // execute was given a String[], which arrives here as the params array itself, so the
            // cast holds and urls[0] is the request URL.
            return download((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleResponse((String) result);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.friend, container, false);
        context = rootView.getContext();

        try { GlavActivity.fab.hide(); } catch (Exception e) { }

        final EditText friendIdEdit = (EditText) rootView.findViewById(R.id.friendEditId);
        TextView txtIFriend=(TextView) rootView.findViewById(R.id.txtIFriend);
        TextView txtGetFriend=(TextView) rootView.findViewById(R.id.txtGetFriend);
        // Bonus amounts and the user's own id are read from allClass when the view is built, so
        // the text shows their values at that moment.
        txtIFriend.setText("Кто тебя пригласил? \n Введи id друга который тебе рассказал про Like Obmen и ты получишь "+allClass.invitedBonus+" бесплатных лайков");
        txtGetFriend.setText("Приглшай людей и получишь "+allClass.inviterBonus+" лайков за каждого кто установит программу! \n\n Для этого расскажи друзьям что Like Obmen умеет накручивать лайки, друзей и подписчиков. А еще можешь писать про это на разных сайтах и форумах. Пусть все устанавливают программу и вводят твой id "+allClass.userId+" на этой странице и нажимают кнопку ПОЛУЧИТЬ БОНУС. Тогда ты получишь "+allClass.inviterBonus+" лайков, а тот кто установил тоже получит "+allClass.invitedBonus+" лайков.");
        Button btnGetBonusFriend=(Button) rootView.findViewById(R.id.btnGetBonusFriend);
        btnGetBonusFriend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                try
                {
                    // Read on every click, not when the view was created.
                    friendId = friendIdEdit.getText().toString();

                    if(!friendId.equals(""))
                    {
                        // Exact string equality with no trimming.
                        if(!friendId.equals(allClass.userId))
                        {
                            // The friend id is free text, so it is URL-encoded as UTF-8 before
                            // being joined into the query.
                            new FriendScanTask().execute(new String[]{"https://app.example/?v=6&typ=friend_scan&id=" + allClass.userId + "&friendId="+URLEncoder.encode(friendId, "UTF-8")});
                        }
                        else
                        {
                            showDialog("","Нельзя вставлять свой id. \n Здесь нужно вводить ID друга, который тебя пригласил");
                        }
                    }
                    else
                    {
                        showDialog("","Введи id друга который тебя пригласил");
                    }
                }
                catch (Exception e)
                {
                    Log.e("friend_invite","btnGetBonusFriend . "+e.toString());
                }
            }
        });

        GlavActivity.toolbar.setTitle(R.string.friend_invite);
        GlavActivity.trackEvent(context,"Фрагмент","Пригласить друга","Открыт");

        return rootView;
    }
}
