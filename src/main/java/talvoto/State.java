/*
 * Builds a fixed static list of sixteen entries once, when the class loads: entry 1 groups
 * favourites and the rest name states and regions. ITEMS keeps display order and ITEM_MAP finds an
 * entry by its id string; addItem writes to both so they stay in step.
 */
package talvoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {

    /**
     * All state entries, in display order.
     */
    public static List<StateItem> ITEMS = new ArrayList<>();

    /**
     * State entries by ID.
     */
    public static Map<String, StateItem> ITEM_MAP = new HashMap<>();

    /**
     * A duplicate id would appear twice in ITEMS but only once, the later one, in ITEM_MAP.
     */
    private static void addItem(StateItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A state entry with its ID and display name.
     */
    public static class StateItem {
        public String id;
        public String content;


        public StateItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            // Returning the display name means any widget that shows an item through toString
            // shows its name.
            return content;
        }
    }

    static {
        // This block follows the two field initialisers, so both collections exist before addItem
        // runs.
        addItem(new StateItem("1", "All Favourite"));
        addItem(new StateItem("2", "Selangor Dan KL"));
        addItem(new StateItem("3", "Johor"));
        addItem(new StateItem("4", "Kedah"));
        addItem(new StateItem("5", "Kelantan"));
        addItem(new StateItem("6", "Melaka"));
        addItem(new StateItem("7", "Negeri Sembilan"));
        addItem(new StateItem("8", "Pahang"));
        addItem(new StateItem("9", "Perak"));
        addItem(new StateItem("10", "Perlis"));
        addItem(new StateItem("11", "P. Pinang"));
        addItem(new StateItem("12", "Sabah"));
        addItem(new StateItem("13", "Sarawak"));
        addItem(new StateItem("14", "Terengganu"));
        addItem(new StateItem("15", "Wilayah Persekutuan Labuan"));
        addItem(new StateItem("16", "Singapura"));
    }
}
