/*
 * Shows the fragment_internet layout and, each time its view is created, hides GlavActivity's
 * shared floating button and resets the shared toolbar title to the app name.
 */
package app.ralvalix;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InternetFragment extends Fragment
{
    private View fragmentView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)//Эта функция вызывается при активации фрагмента
    {
        fragmentView = inflater.inflate(R.layout.fragment_internet,  container, false);
        Log.e("FragmentInternet","Created");
        // Any exception from hiding fab is swallowed silently.
        try
        {
            GlavActivity.fab.hide();
        }
        catch (Exception e){}
        GlavActivity.toolbar.setTitle(R.string.app_name);
        return fragmentView;
    }
}
