/*
 * Binds the same area rows as ZoneAdapter, but for a RecyclerView. MyViewHolder looks up the two
 * text views and two icons once per inflated row. onBindViewHolder sets the favourite star, the
 * download state against the current month, and the name and code; the month is taken once, when
 * the adapter is created.
 */
package talvoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalverel.sorma.SORMA;
import com.renvovia.uprayer.R;
import com.renvovia.uprayer.extras.DataProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ZoneRecycleAdapter extends RecyclerView.Adapter<ZoneRecycleAdapter.MyViewHolder> {
    String defaultId;
    SORMA sorma;
    ArrayList<Area> areas;
    private Area area;
    Calendar rightNow = Calendar.getInstance();

    protected ListView mListView;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        public ImageView star;
        public ImageView down;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.toptext);
            subtitle = (TextView) view.findViewById(R.id.bottomtext);
            star = (ImageView) view.findViewById(R.id.imageStar);
            down = (ImageView) view.findViewById(R.id.imageDownload);
        }
    }


    public ZoneRecycleAdapter(Context context, List<Area> areas) {
        // The caller must pass an ArrayList or the cast throws ClassCastException; the list is
        // kept, not copied, so changes to it show only after a notify call.
        this.areas = (ArrayList<Area>) areas;
        this.sorma = SORMA.getInstance(context, DataProvider.class);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false gives the row the parent's layout params while
        // leaving the RecyclerView to add it itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zonemanage_detail_single, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Area area = areas.get(position);
        if (area.isFav()) {
            holder.star.setImageResource(R.drawable.ic_star_black_24dp);
        } else {
            holder.star.setImageResource(R.drawable.ic_star_border_black_24dp);
        }
        // A stored month at or after the current 1-based month shows the tick; getDownloaded turns
        // values from a past year into 0, which shows the download icon.
        if (area.getDownloaded() >= rightNow.get(Calendar.MONTH) + 1) {
            holder.down.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            holder.down.setImageResource(R.drawable.ic_file_download_black_24dp);
        }
        if (area.getId().toString().equals(defaultId)) {
            holder.title.setText(area.getName() + " (Default)");
        } else {
            holder.title.setText(area.getName());
        }
        holder.subtitle.setText("Kod: " + area.getCode());
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }
}
