/*
 * Holds one app-wide set of battery items and renders them into two home-screen widgets. Updates
 * land in itemMap under the instance lock, but updateItems reads only itemList, and nothing here
 * copies the map into it, so the caller must rebuild and sort the list first. updateItems draws
 * pictures for changed items, then fills the four-item widget's slots with rings and the two-item
 * widget's with fills. notifyItemsChanged then sends both sets of views, and release empties map
 * and list.
 */
package app.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RemoteViews;

import com.test.airpodspowertool.R;
import com.test.airpodspowertool.controller.widgetController.FourItemWidget;
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.ui.widget.BatteryFillView;
import app.ui.widget.BatteryProgressView;

/**
 * The items the widgets show, one per process. Processors apply updates to the item map, and
 * WorkHandler's refresh turns the sorted list into both widgets' shared RemoteViews.
 */
public final class ViewController {

    private static final int[] ITEM_IDS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
    private static final int[] BATTERY_IDS = {R.id.battery1, R.id.battery2, R.id.battery3, R.id.battery4};
    private static final int[] ICON_IDS = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
    private static final int[] LEVEL_IDS = {R.id.level1, R.id.level2, R.id.level3, R.id.level4};
    // Edge of a battery picture in dp
    private static final int PICTURE_DP = 48;

    private static ViewController instance;

    private final Context context;
    /** Set by the processors, cleared by WorkHandler's refresh. */
    public boolean needRefresh;
    private final Map<Integer, Item> itemMap = new HashMap<>();
    private final List<Item> itemList = new LinkedList<>();

    private ViewController(Context ctx) {
        this.context = ctx;
    }

    public static synchronized ViewController getInstance(Context ctx) {
        if (instance == null) {
            // The application context is kept, so the static instance holds no activity; the
            // context passed on later calls is ignored.
            instance = new ViewController(ctx.getApplicationContext());
        }
        return instance;
    }

    public void setUpdated(boolean updated) {
        this.needRefresh = updated;
    }

    /** A visible update replaces the item of its id, an invisible one removes it. */
    public synchronized void applyUpdate(ViewUpdate update) {
        if (update.visible) {
            // A fresh Item starts with no pictures, so it has them only if its changed flag is set
            // when updateItems next runs.
            itemMap.put(update.id, new Item(update.id, update.iconRes, update.level, update.charging, update.changed));
        } else {
            itemMap.remove(update.id);
        }
    }

    public Map<Integer, Item> getItemMap() {
        // The live map, not a copy: changes made through it skip the lock that applyUpdate takes.
        return itemMap;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    /** Writes the sorted list into the four-item widget's views, then the two-item widget's. */
    public void updateItems() {
        for (Item item : itemList) {
            if (item.changed) {
                BatteryProgressView ring = new BatteryProgressView(context, null, 0, 6);
                ring.setProgress(item.level);
                ring.setCharge(item.charging);
                item.ring = draw(ring);
                BatteryFillView fill = new BatteryFillView(context, null, 0, 6);
                fill.setProgress(item.level);
                fill.setCharge(item.charging);
                item.fill = draw(fill);
            }
        }
        // Both widgets share each item's pictures, so the drawing above happens once, before
        // either fill.
        fill(FourItemWidget.getRemoteViews(context), 4, true);
        fill(TwoItemWidget.getRemoteViews(context), 2, false);
    }

    private void fill(RemoteViews views, int slots, boolean ring) {
        for (int i = 0; i < slots; i++) {
            // Slots past the list's end are hidden, and items past the slot count are not shown.
            // With three items the four-item widget hides item4, and the two-item widget shows
            // only the first two of the sorted list.
            if (i >= itemList.size()) {
                views.setViewVisibility(ITEM_IDS[i], View.GONE);
                continue;
            }
            Item item = itemList.get(i);
            views.setViewVisibility(ITEM_IDS[i], View.VISIBLE);
            views.setImageViewResource(ICON_IDS[i], item.iconRes);
            views.setTextViewText(LEVEL_IDS[i], item.level + "%");
            views.setImageViewBitmap(BATTERY_IDS[i], ring ? item.ring : item.fill);
        }
    }

    private Bitmap draw(View view) {
        // Converts dp to pixels, rounded to nearest by the 0.5: at density 1.33, 48 dp is 63.84
        // and becomes 64.
        int size = (int) (context.getResources().getDisplayMetrics().density * PICTURE_DP + 0.5F);
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        // The view is never attached to a window, so it has to be measured and laid out by hand
        // before draw; EXACTLY forces both sides to size.
        view.measure(spec, spec);
        view.layout(0, 0, size, size);
        // ARGB_8888 keeps an alpha channel, so whatever the view leaves undrawn stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pushes both widgets' views to the home screen. */
    public void notifyItemsChanged() {
        FourItemWidget.updateWidget(context);
        TwoItemWidget.updateWidget(context);
    }

    public synchronized void release() {
        itemMap.clear();
        itemList.clear();
    }

    public static final class Item {
        public final int id;
        public final int iconRes;
        public final int level;
        public final boolean charging;
        /** The pictures are drawn again only while this is set. */
        public boolean changed;
        /**
         * Pictures for the four-item and two-item widgets; null until updateItems draws them.
         */
        Bitmap ring;
        Bitmap fill;

        public Item(int id, int iconRes, int level, boolean charging, boolean changed) {
            this.id = id;
            this.iconRes = iconRes;
            this.level = level;
            this.charging = charging;
            this.changed = changed;
        }
    }

    public static final class ViewUpdate {
        public final int id;
        public final boolean changed;
        public final int iconRes;
        public final int level;
        public final boolean charging;
        public final boolean visible;

        // Bit 2 of defaultsMask means changed falls back to true
        public ViewUpdate(int id, boolean changed, int iconRes, int level, boolean charging, boolean visible, int defaultsMask) {
            this.id = id;
            // Value 2 in the mask forces changed true whatever was passed: mask 2 with changed
            // false gives true, while mask 0 keeps the argument.
            this.changed = (defaultsMask & 2) != 0 || changed;
            this.iconRes = iconRes;
            this.level = level;
            this.charging = charging;
            this.visible = visible;
        }
    }
}
