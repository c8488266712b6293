/*
 * Fills a ListView with one row per Area, inflating the row layout once and reusing its views
 * through a ViewHolder kept in the row's tag. Each row shows a favourite star, a tick when
 * downloads cover the current month or a download icon otherwise, the name with a default marker,
 * and the area code. The month and default id are read once when the adapter is created.
 */
package talvoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.R;
import com.renvovia.uprayer.extras.DataProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ZoneAdapter extends ArrayAdapter<Area> {
    LayoutInflater vi;
    SORMA sorma;
    private ArrayList<Area> areas;
    private Area area;
    Calendar rightNow = Calendar.getInstance();

    protected ListView mListView;

    String defaultId;

    public ZoneAdapter(Context context, int textViewResourceId,
                       List<Area> areas, ListView listview) {
        super(context, textViewResourceId, areas);
        // The caller must pass an ArrayList or the cast throws ClassCastException; the same list
        // also backs the ArrayAdapter.
        this.areas = (ArrayList<Area>) areas;
        this.sorma = SORMA.getInstance(context, DataProvider.class);
        this.vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListView = listview;
        // Read once; "-1" is returned when MainPrefs holds no defaultId.
        this.defaultId = context.getSharedPreferences("MainPrefs", Context.MODE_PRIVATE).getString("defaultId", "-1");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = vi.inflate(R.layout.zonemanage_detail_single, null);
            holder = new ViewHolder();
            holder.tt = (TextView) convertView
                    .findViewById(R.id.toptext);
            holder.bt = (TextView) convertView
                    .findViewById(R.id.bottomtext);
            holder.star = (ImageView) convertView
                    .findViewById(R.id.imageStar);
            holder.down = (ImageView) convertView
                    .findViewById(R.id.imageDownload);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups are skipped.
            holder = (ViewHolder) convertView.getTag();
        }
        area = areas.get(position);
        // Both branches of each check set the view, since a recycled row still shows the previous
        // area's icons and text.
        if (area.isFav()) {
            holder.star.setImageResource(R.drawable.ic_star_black_24dp);
        } else {
            holder.star.setImageResource(R.drawable.ic_star_border_black_24dp);
        }
        // In March (MONTH 2, so 3), a stored 3 or 4 shows the tick, 2 shows the download icon, and
        // 5 reads as 0 through getDownloaded.
        if (area.getDownloaded() >= rightNow.get(Calendar.MONTH) + 1) {
            holder.down.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            holder.down.setImageResource(R.drawable.ic_file_download_black_24dp);
        }
        if (area.getId().toString().equals(defaultId)) {
            holder.tt.setText(area.getName() + " (Default)");
        } else {
            holder.tt.setText(area.getName());
        }
        holder.bt.setText("Kod: " + area.getCode());
        return convertView;
    }
}
