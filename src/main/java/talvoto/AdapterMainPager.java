/*
 * Supplies a pager with three fixed pages. Each page is a MainPageFragment built from the page
 * position, the selected string and the zone's numeric id, and page titles come from a fixed
 * switch.
 */
package talvoto;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renvovia.uprayer.MainPageFragment;

public class AdapterMainPager extends FragmentStatePagerAdapter {
    String selected;
    Area zone;
    Context context;

    public AdapterMainPager(FragmentManager fm, String selected, Context context, Area zone) {
        super(fm);
        this.selected = selected;
        this.zone = zone;
    }

    @Override
    public Fragment getItem(int position) {
        // The Long id goes through its string form to an Integer, so 42L becomes 42; an id outside
        // int range throws NumberFormatException.
        return MainPageFragment.newInstance(position, selected, Integer.valueOf(zone.getId().toString()));
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Hari Ini";
            case 1:
                return "Esok";
            case 2:
                return "Bulanan";
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged and
        // create it again through getItem.
        return POSITION_NONE;
    }
}
