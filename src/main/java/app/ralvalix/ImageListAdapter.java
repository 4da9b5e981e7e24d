package app.ralvalix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

class ImageListAdapter extends BaseAdapter//Адаптер для работы со списком и изображениями
{
    private final Context context;
    private final ArrayList<String> itemIds;
    private final ArrayList<String> imageUrls;
    private final ArrayList<String> titles;
    private final ArrayList<String> likes;
    private final LayoutInflater inflater;

    ImageListAdapter(Activity acontext, ArrayList itemIds, ArrayList imageUrls, ArrayList titles, ArrayList likes) {
        this.context = acontext;//Контекст даёт возможность обращаться в ресурсам приложения и ещё ко всяким напярмую
        this.itemIds = itemIds;
        this.imageUrls = imageUrls;
        this.titles = titles;
        this.likes = likes;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//Будем использовать этот класс для создания объектов xml разметки
    }

    @Override
    public int getCount() {
        return itemIds.size();//Возвращаем количество элементов, которое пойдёт по порядку вызова свойства getItem
    }

    @Override
    public Object getItem(int position) {
        return itemIds.get(position);//Возвращаем элемент массива, который нам нужен
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)//Если код вызывается первый раз, то приходится явно раздуть разметку mylistview через конструктор
            view = inflater.inflate(R.layout.mylistview, null);
        try {
            try {
                ((TextView) view.findViewById(R.id.textAdapter)).setText(titles.get(position));//Достаём по ID элемент интерфейса и меняем свойства, далее работаем уже с ним
            } catch (Exception e) {
                ((TextView) view.findViewById(R.id.textAdapter)).setText("");
            }
            try {
                ((TextView) view.findViewById(R.id.likesView)).setText(likes.get(position));
            } catch (Exception e) {
                ((TextView) view.findViewById(R.id.likesView)).setText("");
            }

            ImageView imV = ((ImageView) view.findViewById(R.id.imageAdapter));

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.load)
                    .showImageOnFail(R.drawable.no_image)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            imageLoader.displayImage(imageUrls.get(position), imV, options);

        } catch (Exception ex) {
            Log.e("adapView", "Функция getView . " + ex.toString());
        }

        GlavActivity.hideProgress();

        return view;
    }
}
