/*
 * Caches a list row's two text views and two icon views for reuse.
 */
package talvoto;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
        public TextView tt, bt;
        public ImageView star;
        public ImageView down;
        }
