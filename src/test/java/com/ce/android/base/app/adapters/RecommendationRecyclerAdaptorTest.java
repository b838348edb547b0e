/*
 * A single Robolectric test shows three recommendation items in a RecyclerView, each parsed from
 * JSON by the Backend mapper. It checks the title, price text, image and quantity picker bounds,
 * plus the quantities the listener receives, which it logs to events. The h2000dp qualifier makes
 * the screen tall enough that all three rows are laid out as children, so getChildAt(2) exists.
 */
package com.ce.android.base.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.number_picker.HorizontalNumberPicker;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.util.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RecommendationRecyclerAdaptorTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void rowsShowItemsAndReportQuantity() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so it is already in force when the activity creates its
        // views.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        // maxItemSelections drives the picker: 5 caps it at five, 1 hides it, and 0 lets it go up
        // to 100. A price of 0 shows as empty text.
        List<Item> items = Arrays.asList(
                item("{\"price\":4250,\"maxItemSelections\":5,\"displayInfo\":[{\"title\":\"Latte\"}]}"),
                item("{\"price\":0,\"maxItemSelections\":1,\"displayInfo\":[{\"title\":\"Tea\",\"smallImage\":[\"http://127.0.0.1:9/tea.png\"]}]}"),
                item("{\"price\":1000,\"maxItemSelections\":0,\"displayInfo\":[{\"title\":\"Cake\"}]}"));
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecommendationRecyclerAdaptor(activity, items, new RecommendationRecyclerAdaptor.RecommendationItemClickListener() {
            @Override
            public void onItemClick(Item item, int qty) {
                events.add("click:" + item.getDisplayInfo().get(0).getTitle() + ":" + qty);
            }

            @Override
            public void onItemAdd(Item item, int qty) {
                events.add("add:" + item.getDisplayInfo().get(0).getTitle() + ":" + qty);
            }
        }));
        activity.setContentView(recyclerView);
        shadowOf(getMainLooper()).idle();

        View latte = recyclerView.getChildAt(0);
        assertEquals("Latte", text(latte, R.id.item_title_text_view));
        assertEquals("$4.25", text(latte, R.id.item_price_text_view));
        // Latte has no image field, yet its image view still holds a drawable.
        assertNotNull(((ImageView) latte.findViewById(R.id.item_image_view)).getDrawable());
        assertEquals(View.VISIBLE, latte.findViewById(R.id.item_quantity_picker_layout).getVisibility());
        HorizontalNumberPicker picker = latte.findViewById(R.id.item_quantity_picker);
        // The picker's first child lowers the value and its third child raises it.
        View minus = picker.getChildAt(0);
        View plus = picker.getChildAt(2);
        // Starting from 1, six increments stop at the cap of 5 and six decrements stop at the
        // floor of 1. Two more increments then leave 3.
        for (int i = 0; i < 6; i++) {
            plus.performClick();
        }
        assertEquals(5, picker.getValue());
        for (int i = 0; i < 6; i++) {
            minus.performClick();
        }
        assertEquals(1, picker.getValue());
        plus.performClick();
        plus.performClick();
        latte.findViewById(R.id.item_add_button).performClick();
        latte.performClick();
        // Both the add button and a tap on the row report the picker's current quantity.
        assertEquals(Arrays.asList("add:Latte:3", "click:Latte:3"), events);

        View tea = recyclerView.getChildAt(1);
        assertEquals("", text(tea, R.id.item_price_text_view));
        // Its image can't be had: once the load fails, the default image shows.
        ImageView teaImage = tea.findViewById(R.id.item_image_view);
        // Polls up to 100 times, 50 ms apart, while the image load fails off the main thread. Each
        // round idles the looper so the failure callback can run and make the image visible.
        for (int i = 0; i < 100 && teaImage.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(R.drawable.default_image, shadowOf(teaImage.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, tea.findViewById(R.id.item_quantity_picker_layout).getVisibility());
        tea.findViewById(R.id.item_add_button).performClick();
        // Index 2 follows the two Latte entries; with the picker hidden, the quantity sent is 1.
        assertEquals("add:Tea:1", events.get(2));

        HorizontalNumberPicker cakePicker = recyclerView.getChildAt(2).findViewById(R.id.item_quantity_picker);
        // A maximum of 0 is not unlimited: 250 is clamped to 100.
        cakePicker.setValue(250);
        assertEquals(100, cakePicker.getValue());
    }

    /**
     * Parsed with Jackson; a malformed fixture throws and fails the test.
     */
    private static Item item(String json) throws Exception {
        return Backend.mapper().readValue(json, Item.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
