/*
 * Feeds a menu grid in which each cell is a card whose background colour comes from gridcolor and
 * whose title comes from gridtext at the same position. The cell count is gridtext's length, so
 * gridcolor needs at least that many entries, each in a form Color.parseColor accepts, such as
 * "#RRGGBB". Items and ids are not provided and come back as null and 0.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrario.R;

public class MenuGridAdapter extends BaseAdapter {
    private Context mContext;

    private final String[] gridcolor;

    private final String[] gridtext;



    public MenuGridAdapter(Context c,String[] text,String[] color) {
        mContext = c;
        gridcolor = color;
        gridtext = text;

    }

    @Override
    public int getCount() {
        return gridtext.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridViewAndroid;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // New cells store their title and card views as tags keyed by their own ids, so recycled
        // cells skip findViewById.
        if (convertView == null) {

            gridViewAndroid = new View(mContext);
            gridViewAndroid = inflater.inflate(R.layout.menu_grid_item, null);
            gridViewAndroid.setTag(R.id.tv_Title,
                    gridViewAndroid.findViewById(R.id.tv_Title));
            gridViewAndroid.setTag(R.id.card_view,
                    gridViewAndroid.findViewById(R.id.card_view));





        } else {

            // A recycled cell already carries both tags, and only its colour and text change.
            gridViewAndroid = convertView;
        }
        ((CardView)gridViewAndroid.getTag(R.id.card_view)).setCardBackgroundColor(Color
                .parseColor(gridcolor[position]));
        ((TextView) gridViewAndroid.getTag(R.id.tv_Title)).setText(gridtext[position]);




        return gridViewAndroid;
    }
}
