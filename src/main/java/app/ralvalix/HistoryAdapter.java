/*
 * Turns two parallel lists, titles and texts, into rows of the adapterhistory layout for a list
 * view. The lists are kept by reference, so the row count follows whatever the caller later
 * changes in them. removeItem drops the position from MyNewsFragment's static urls, messages and
 * ids lists, refreshes the view, and asks MyNewsFragment to load news once titles is empty.
 */
package app.ralvalix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter
{
    private final Context context;
    private final ArrayList<String> titles;
    private final ArrayList<String> texts;
    private final LayoutInflater inflater;

    /**
     * getView reads titles and texts at the same position, so a shorter texts list only logs an
     * error for the rows it lacks.
     */
    HistoryAdapter(Activity acontext, ArrayList titles, ArrayList texts)
    {
        this.context = acontext;
        this.titles = titles;
        this.texts = texts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void removeItem(int position)
    {
        try
        {
            MyNewsFragment.urls.remove(position);
            MyNewsFragment.messages.remove(position);
            MyNewsFragment.ids.remove(position);
            notifyDataSetChanged();
            // Checked after notifying, so the reload happens only once the counted list is empty.
            if (titles.size() == 0)
            {
                MyNewsFragment.loadNews();
            }
        }catch (Exception e){Log.e("adapterNews","delitem . "+e.toString()); }
    }

    @Override
    public int getCount()
    {
        return titles.size();
    }

    @Override
    public Object getItem(int position)
    {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View adapterView =convertView;
        // Only a new row is inflated; a recycled convertView is reused with its two texts
        // overwritten.
        if (adapterView==null)
        {
            adapterView = inflater.inflate(R.layout.adapterhistory,null);
        }
        try {
            ((TextView) adapterView.findViewById(R.id.TitleHistoryView)).setText(titles.get(position));
            ((TextView) adapterView.findViewById(R.id.TextHistoryView)).setText(texts.get(position));
        }catch (Exception e){Log.e("adapterNews","getView . "+e.toString()); }
        return adapterView;
    }
}
