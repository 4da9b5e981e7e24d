/*
 * Shows a purchase screen with two buttons, each of which opens a payment web page for the current
 * user through an ACTION_VIEW intent. Both click handlers check connectivity first. When the check
 * fails, they swap the content frame to an InternetFragment instead, and any thrown exception is
 * only logged. Creating the view also hides the shared floating button, sets the toolbar title and
 * records an open event.
 */
package app.ralvalix;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class BuyLikesFragment extends Fragment {

    private View rootView;
    /**
     * Static, so it holds the context of the most recently created view and is shared by every
     * instance; it is set in onCreateView before trackEvent uses it.
     */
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.layout_dop, container, false);
        context = rootView.getContext();

        // The floating button is hidden on this screen; any failure while hiding it is swallowed.
        try { GlavActivity.fab.hide(); } catch (Exception e) { }

        Button btnVip = (Button) rootView.findViewById(R.id.btnVip);
        btnVip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                try
                {
                    if(GlavActivity.isNetworkAvailable())
                    {
                        // The user id goes into the payvip query parameter, and the page is opened
                        // by whatever app handles ACTION_VIEW for the URI.
                        Uri adress =Uri.parse("https://app.example/pay/payvip.php?payvip="+allClass.userId);
                        startActivity(new Intent(Intent.ACTION_VIEW,adress));
                    }
                    else
                    {
                        Log.e("TwoActivity", "Нет интернет соединения");
                        // Replacing content_frame swaps the visible screen for the no-connection
                        // fragment; no back stack entry is added here.
                        FragmentTransaction fTrans = allClass.fragmentManager.beginTransaction();
                        Fragment fragment = new InternetFragment();
                        fTrans.replace(R.id.content_frame, fragment);
                        fTrans.commit();
                    }
                }
                catch (Exception e)
                {
                    Log.e("my_dop","btnVip . "+e.toString());
                }
            }
        });



        Button btnpaymentView = (Button) rootView.findViewById(R.id.btnpaymentView);
        btnpaymentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                try
                {
                    if(GlavActivity.isNetworkAvailable())
                    {
                        // Same flow as the VIP button, but the user id goes into the id parameter
                        // of the general payment page.
                        Uri adress =Uri.parse("https://app.example/pay/?id="+allClass.userId);
                        startActivity(new Intent(Intent.ACTION_VIEW,adress));
                    } else
                    {
                        Log.e("TwoActivity", "Нет интернет соединения");
                        FragmentTransaction fTrans = allClass.fragmentManager.beginTransaction();
                        Fragment fragment = new InternetFragment();
                        fTrans.replace(R.id.content_frame, fragment);
                        fTrans.commit();
                    }
                }
                catch (Exception e)
                {
                    Log.e("my_dop","btnUrl . "+e.toString());
                }
            }
        });





        GlavActivity.toolbar.setTitle(R.string.buy);
        GlavActivity.trackEvent(context,"Фрагмент","Покупка лайков","Открыт");

        return rootView;
    }
}
