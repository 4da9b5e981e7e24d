/*
 * Lists the user's news items fetched from the server and lets the user open an item's link or
 * delete it through a context menu. loadNews clears three parallel static lists (urls, messages,
 * ids) and starts GetNewsTask, which fills them from the reply and binds a HistoryAdapter to the
 * list view. Tapping a row records its position and opens the context menu. The chosen menu item
 * then uses that position to open the URL or to start DeleteNewsTask, which updates the balance
 * and removes the row from the adapter on success. A progress bar covers the list while news
 * loads.
 */
package app.ralvalix;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyNewsFragment extends Fragment {

    private static View rootView;
    private ListView newsList;
    /**
     * Row index of the last tapped item; both context menu actions and the delete reply read it.
     */
    private int selectedPosition = 0;
    /**
     * Static, so the adapter from the most recent load is the one DeleteNewsTask removes rows
     * from.
     */
    private static HistoryAdapter adapter;
    private static ListView listView;

    /**
     * Parallel lists: index i in each describes the same news item, which is how selectedPosition
     * maps a row to its URL and id. They are static and final, so every instance shares and reuses
     * the same three lists.
     */
    public static final ArrayList urls = new ArrayList();
    public static final ArrayList messages = new ArrayList();
    public static final ArrayList ids = new ArrayList();

    private static Context context;

    /**
     * Static so it can run without an instance, but it uses rootView and context from the latest
     * onCreateView. The request carries the user id and randomPassword from allClass.
     */
    public static void loadNews()
    {
        if(GlavActivity.isNetworkAvailable())
        {
            clearNews();
            new GetNewsTask().execute(new String[]{"https://app.example/?v=6&typ=mynews&id=" + allClass.userId + "&pass=" + allClass.randomPassword});
        }
        else
        {
            Log.e("my_news","Нет интернет соединения");
            FragmentTransaction fTrans = allClass.fragmentManager.beginTransaction();
            Fragment fragment = new InternetFragment();
            fTrans.replace(R.id.content_frame, fragment);
            fTrans.commit();
        }
    }


    /**
     * Views are looked up on each call, so it acts on the current rootView; true shows the bar and
     * hides the list, false does the reverse.
     */
    private static void setLoading(Boolean loading)
    {
        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progressMyNewsBar);
        ListView listView = (ListView)rootView.findViewById(R.id.MyNewslistView);

        if(!loading)
        {
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clearing all three lists together keeps their indexes aligned.
     */
    private static void clearNews()
    {
        try
        {
            setLoading(true); //ставим полоску загрузки
            urls.clear();
            messages.clear();
            ids.clear();
        }
        catch (Exception e)
        {
            Log.e("my_news","refresh . "+e.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    static class GetNewsTask extends AsyncTask
    {
        protected String download(String... urls)
        {
            String response = "error";
            try
            {
                clearNews();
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
                Log.e("my_news","GetNews . "+e.toString());
            }
            return response;
        }

        protected void handleResponse(String result)
        {
            try
            {
                // A failed download yields "error", which throws here; the catch then hides the
                // progress bar.
                JSONObject json = new JSONObject(result);
                GlavActivity.applyServerSettings(json.getJSONObject("reklama"));
                JSONObject response = json.getJSONObject("response");

                if (response.getInt("result") == 1) //result тэг в ответе от сервера
                {
                    // Each entry supplies id, url and msg, added in the same order to the three
                    // lists. A missing key throws, leaving the earlier entries in the lists
                    // without binding the adapter.
                    JSONArray historyList = response.getJSONArray("news");
                    for (int i = 0; i < historyList.length(); i++)
                    {
                        JSONObject history = historyList.getJSONObject(i);
                        ids.add(history.getString("id"));
                        urls.add(history.getString("url"));
                        messages.add(history.getString("msg"));
                    }
                }

                // With no items, one placeholder row is built from two string resources. ids gets
                // no entry, so it stays empty while urls and messages each hold one element.
                if (urls.size() == 0)
                {
                    urls.add(rootView.getResources().getString(R.string.not_found_urls)); //добавляем в массив
                    messages.add(rootView.getResources().getString(R.string.not_found_urls2)); //добавляем в массив
                }

                listView = (ListView) rootView.findViewById(R.id.MyNewslistView);
                // A new adapter is created on each load over the shared urls and messages lists;
                // context must be an Activity for this cast.
                adapter = new HistoryAdapter((Activity)context, urls, messages);
                listView.setAdapter(adapter);

                setLoading(false); // убираем полоску загрузки
            }
            catch (Exception e)
            {
                Log.e("my_news","Парсим список добавленных заданий . "+e.toString());
                setLoading(false);
            }
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The String[] given to execute arrives as this array, so the cast holds.
            return download((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleResponse((String) result);
        }
    }




    private class DeleteNewsTask extends AsyncTask
    {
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
                Log.e("my_news","delNews . "+e.toString());
            }
            return response;
        }

        /**
         * The balance from bal is applied before result is checked, so it updates even when the
         * deletion is refused. On result 1, the row at selectedPosition is removed from the
         * adapter; otherwise response.msg is shown as a toast.
         */
        protected void handleResponse(String result)
        {
            try
            {
                JSONObject json = new JSONObject(result); //преобразуем ответ в json
                GlavActivity.applyServerSettings(json.getJSONObject("reklama"));
                JSONObject response = json.getJSONObject("response");

                allClass.likeBalance=response.getInt("bal");
                GlavActivity.updateBalanceTitles();

                if (response.getInt("result") == 1)
                {
                    Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                    adapter.removeItem(selectedPosition);
                }
                else
                {
                    Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                Log.e("ERROR ",e.toString());
            }
        }

        @Override
        protected Object doInBackground(Object[] strings)
        {
            return download((String[]) strings);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            handleResponse((String) result);
        }
    }







    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Stays true for the two handled items; other ids return the framework's result.
        boolean item_click = true;
        try
        {
            switch (item.getItemId())
            {
                case R.id.itemHistoryOpen:
                {
                    // Example: after tapping the third row, selectedPosition is 2, and urls.get(2)
                    // is parsed and opened with ACTION_VIEW.
                    Uri adress =Uri.parse(urls.get(selectedPosition).toString()); // переменная для открытия ссылок
                    startActivity(new Intent(Intent.ACTION_VIEW,adress));
                    break;
                }
                case R.id.itemHistoryDelete:
                {
                    // The server identifies the item by ids.get(selectedPosition). An index with
                    // no id, as with the placeholder row, throws and is logged by the catch below.
                    new DeleteNewsTask().execute(new String[]{"https://app.example/?v=6&typ=deletemynews&id=" + allClass.userId + "&pass=" + allClass.randomPassword + "&iddel=" + ids.get(selectedPosition)});
                    break;
                }
                default:
                {
                    item_click = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        catch (Exception e) { Log.e("Ошибка выбора",e.toString()); }

        return item_click;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) // ContextMenu контекстное меню при нажатии
    {
        try
        {
            menu.setHeaderTitle(R.string.act);
            // The menu comes from the activity's inflater, which requires context to be an
            // Activity.
            Activity activity = (Activity)context;
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.history_menu, menu);
        }
        catch (Exception e)
        {
            Log.e("my_news","onCreateContextMenu . "+e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.my_news_layaut, container, false);
        context = rootView.getContext();

        try { GlavActivity.fab.show(); } catch (Exception e) { }

        try
        {
            newsList = (ListView) rootView.findViewById(R.id.MyNewslistView); // ListView в разметке
            // Registering makes the list the menu's anchor; the item click below opens the menu
            // explicitly on a normal tap.
            registerForContextMenu(newsList); // Регистрируем конкстное меню, когда в ListView нажали на сообщение
            newsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        ((Activity) context).openContextMenu(view);
                        // The user picks a menu item only after this handler returns, so the
                        // position is set before onContextItemSelected reads it.
                        selectedPosition=position;
                    }
                    catch (Exception e)
                    {
                        Log.e("my_news","onCreateView . "+e.toString());
                    }
                }
            });

            // Starts the first load once the click handler and context menu are set up.
            loadNews();
            GlavActivity.toolbar.setTitle(R.string.myNews);
            GlavActivity.trackEvent(context,"Фрагмент","Мои Накрутки","Открыт");
        }
        catch (Exception e)
        {
            Log.e("my_news","onCreateView . "+e.toString());
        }

        return rootView;
    }
}
