/*
 * Shows a help page from the app's server in a WebView, keeping the view hidden behind a progress
 * bar until the page finishes loading. loadHelpPage is static and works on the views stored by the
 * latest onCreateView. Without a connection, it replaces the content frame with InternetFragment.
 * Opening this screen shows the floating button, sets the toolbar title and records an open event.
 */
package app.ralvalix;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class HelpFragment extends Fragment {

    /**
     * Static view fields are shared by all instances and replaced each time onCreateView runs.
     * loadHelpPage relies on them being set; before that, a null access is caught and logged.
     */
    private static View rootView;
    private static WebView webView;
    private ArrayList urlList = new ArrayList();
    private ArrayList titleList = new ArrayList();
    private static ProgressBar progressBar;
    private static Context context;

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

    public static void loadHelpPage()
    {
        try
        {
            if(GlavActivity.isNetworkAvailable())
            {
                // loadUrl returns at once. The webView is hidden and the bar shown here, and
                // onPageFinished reverses both when loading ends.
                webView.loadUrl("https://app.example/help.html");
                webView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                Log.e("my_help","Нет интернет соединения");
                FragmentTransaction fTrans = allClass.fragmentManager.beginTransaction();
                Fragment fragment = new InternetFragment();
                fTrans.replace(R.id.content_frame, fragment);
                fTrans.commit();
            }
        }
        catch (Exception e)
        {
            Log.e("my_help","refresh . "+e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.my_help_layaut, container, false);
        context = rootView.getContext();

        try { GlavActivity.fab.show(); } catch (Exception e) { }

        try
        {
            progressBar=(ProgressBar)rootView.findViewById(R.id.progressBarHelp);
            webView=(WebView)rootView.findViewById(R.id.webViewHelp);
            // Setting a client keeps page loads inside this WebView and supplies the hook that
            // ends the loading state.
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    try
                    {
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    catch (Exception e)
                    {
                        Log.e("onPageFinished",e.toString());
                    }
                }
            });
            // Called only after progressBar and webView are assigned, since it touches both.
            loadHelpPage();

            GlavActivity.toolbar.setTitle(R.string.help_layaut_title);
            GlavActivity.trackEvent(context,"Фрагмент","Помощь","Открыт");
        }
        catch (Exception e)
        {
            Log.e("onCreateView2",e.toString());
        }

        return rootView;
    }
}
