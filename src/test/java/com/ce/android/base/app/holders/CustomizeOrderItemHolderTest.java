/*
 * Robolectric tests that drive CustomizeOrderItemHolder through the tree view and check what a
 * user would see and what the holder reports. Each test builds option items with option() and
 * group(), wraps each group in a header node with header(), and lays the headers out with show().
 * It then clicks or touches the built views and asserts on texts, check states, the items' own
 * flags and the listener's events. node() hands the activity to every holder, so setUp() must
 * create the activity before any node is built. The events list is shared by all holders in one
 * test, and last() reads the newest entry.
 */
package com.ce.android.base.app.holders;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.treeview.model.TreeNode;
import com.android.treeview.view.AndroidTreeView;
import com.ce.android.base.app.R;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeOrderItem;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeOrderItemType;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeTreeViewType;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.util.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomizeOrderItemHolderTest {

    private AppCompatActivity activity;
    /**
     * Each entry is "title:position:fireFlag" for a selection or "nested:title" for a customize
     * request, so a test can match a callback by plain string.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * In the assertions, single-choice groups report the group item with the row index
     * ("Size:1:false"), and multiple-choice options report the option itself with -1
     * ("Mayo:-1:true").
     */
    private final CustomizeOrderItemHolder.OptionItemSelectedListener listener = new CustomizeOrderItemHolder.OptionItemSelectedListener() {
        @Override
        public void onOptionItemSelected(CustomizeOrderItem item, int optionPosition, boolean isFireListerner) {
            events.add(title(item) + ":" + optionPosition + ":" + isFireListerner);
        }

        @Override
        public void openNestedOptions(CustomizeOrderItem item) {
            events.add("nested:" + title(item));
        }
    };

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup() runs its lifecycle, so it is already in
        // place when the activity is created.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    @Test
    public void headersShowTitleSelectedCountAndHint() {
        CustomizeOrderItem ketchup = option("Ketchup", 0);
        ketchup.itemSelected = true;
        CustomizeOrderItem mayo = option("Mayo", 0);
        TreeNode sauces = header(group("Sauces", 1, 2, ketchup, mayo, option("Mustard", 0)), false);
        TreeNode extras = header(group("Extras", 0, 0, option("Onion", 0), option("Pickle", 0)), false);
        TreeNode drink = header(group("Drink", 0, 1, option("Cola", 0)), false);
        show(sauces, extras, drink);

        assertEquals("Sauces* (1)", sauces.getmHeaderTextView().getText().toString());
        assertEquals("Select up to 2", hint(sauces));
        assertEquals("Extras (0)", extras.getmHeaderTextView().getText().toString());
        assertEquals("Select up to 2", hint(extras));
        assertEquals("Choose one", hint(drink));

        // Child 1 is Mayo, so the tap raises the count from 1 to 2 and reports Mayo with -1 and
        // the fire flag set.
        checkBox(sauces.getChildren().get(1)).performClick();
        assertEquals("Sauces* (2)", sauces.getmHeaderTextView().getText().toString());
        assertEquals("Mayo:-1:true", last());
    }

    @Test
    public void singleChoicePreselectsSwapsSubOptionsAndClears() {
        CustomizeOrderItem medium = option("Medium", 1500);
        medium.isDefault = true;
        medium.customizeOrderSubItems = Arrays.asList(option("Ice", 0));
        CustomizeOrderItem large = option("Large", 0);
        large.customizeOrderSubItems = Arrays.asList(option("Lid", 0), option("Straw", 0));
        CustomizeOrderItem size = group("Size", 0, 1, option("Small", 0), medium, large);
        TreeNode sizeHeader = header(size, false);
        CustomizeOrderItem white = option("White", 0);
        white.isMandatory = true;
        TreeNode breadHeader = header(group("Bread", 1, 1, white, option("Brown", 0)), false);
        show(sizeHeader, breadHeader);

        TreeNode sizeNode = sizeHeader.getChildren().get(0);
        ViewGroup rows = sizeNode.getViewHolder().getView().findViewById(R.id.customize_order_item_layout);
        assertEquals(3, rows.getChildCount());
        assertTrue(rowCheckBox(rows, 1).isChecked());
        assertEquals("+$1.50", ((TextView) rows.getChildAt(1).findViewById(R.id.select_item_price_text_view)).getText().toString());
        // contains() is used instead of last() because Bread's preselection is also reported
        // during show() and may come later.
        assertTrue(events.contains("Size:1:false"));

        rows.getChildAt(2).findViewById(R.id.select_item_check_box_wrapper).performClick();
        assertEquals("Size:2:true", last());
        assertFalse(rowCheckBox(rows, 1).isChecked());
        assertTrue(rowCheckBox(rows, 2).isChecked());
        assertTrue(large.itemSelected && !medium.itemSelected);
        assertEquals(Arrays.asList("Lid", "Straw"), titles(sizeNode.getChildren()));
        assertTrue(sizeNode.isExpanded());
        // The children container gets one view per sub-option, here Lid and Straw.
        assertEquals(2, sizeNode.getViewHolder().getNodeItemsView().getChildCount());

        rows.getChildAt(2).findViewById(R.id.select_item_check_box_wrapper).performClick();
        assertEquals("Size:2:true", last());
        assertFalse(rowCheckBox(rows, 2).isChecked());
        assertFalse(large.itemSelected || size.itemSelected);
        // Its sub-options go with it.
        assertTrue(sizeNode.getChildren().isEmpty());

        ViewGroup breadRows = breadHeader.getChildren().get(0).getViewHolder().getView().findViewById(R.id.customize_order_item_layout);
        assertTrue(rowCheckBox(breadRows, 0).isChecked());
        assertFalse(rowCheckBox(breadRows, 0).isEnabled() || rowCheckBox(breadRows, 1).isEnabled());
        // A tap on another row of the locked group changes nothing.
        View brown = breadRows.getChildAt(1).findViewById(R.id.select_item_check_box_wrapper);
        // A real down and up pair goes through onTouchEvent, which ignores disabled views.
        // performClick() would call the click listener even on a disabled view.
        long now = SystemClock.uptimeMillis();
        brown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        brown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // On ACTION_UP, View posts its click to the main looper, so the looper must be idled
        // before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(rowCheckBox(breadRows, 0).isChecked() && white.itemSelected);
    }

    @Test
    public void multipleChoiceKeepsLimitsMandatoryAndStock() {
        CustomizeOrderItem cheese = option("Cheese", 1500);
        CustomizeOrderItem bacon = option("Bacon", 0);
        CustomizeOrderItem egg = option("Egg", 0);
        CustomizeOrderItem avocado = option("Avocado", 0);
        avocado.isOutOfStock = true;
        CustomizeOrderItem salt = option("Salt", 0);
        salt.isMandatory = true;
        TreeNode toppings = header(group("Toppings", 0, 2, cheese, bacon, egg, avocado), false);
        TreeNode seasoning = header(group("Seasoning", 0, 0, salt, option("Pepper", 0)), false);
        show(toppings, seasoning);

        // Multiple-choice rows show the price in regular_sub_item_price rather than the
        // single-choice row's price view, and again 1500 is expected to read "+$1.50".
        assertEquals("+$1.50", ((TextView) view(toppings.getChildren().get(0)).findViewById(R.id.regular_sub_item_price)).getText().toString());
        checkBox(toppings.getChildren().get(0)).performClick();
        checkBox(toppings.getChildren().get(1)).performClick();
        checkBox(toppings.getChildren().get(2)).performClick();
        assertEquals("You can only select 2 item(s) in Toppings. Please update your selection.", ShadowToast.getTextOfLatestToast());
        assertFalse(checkBox(toppings.getChildren().get(2)).isChecked() || egg.itemSelected);
        assertTrue(cheese.itemSelected && bacon.itemSelected);
        assertEquals("Toppings (2)", toppings.getmHeaderTextView().getText().toString());

        View avocadoRow = view(toppings.getChildren().get(3));
        assertEquals(0.5f, avocadoRow.getAlpha(), 0.001f);
        assertFalse(checkBox(toppings.getChildren().get(3)).isEnabled());
        assertEquals(View.VISIBLE, avocadoRow.findViewById(R.id.tv_option_out_of_stock_text).getVisibility());

        CheckBox saltBox = checkBox(seasoning.getChildren().get(0));
        assertFalse(saltBox.isEnabled());
        // setChecked() on a disabled CheckBox still changes its state and fires its change
        // listener. So the final check shows that the holder puts the mandatory box back to
        // checked, not merely that the box was locked.
        saltBox.setChecked(true);
        saltBox.setChecked(false);
        assertTrue(saltBox.isChecked() && salt.itemSelected);
    }

    @Test
    public void customizeButtonsOpenNestedOptions() {
        CustomizeOrderItem syrup = option("Syrup", 0);
        syrup.customizeOrderSubItemsFiltered = Arrays.asList(option("Vanilla", 0));
        TreeNode addOns = header(group("Add-ons", 0, 2, syrup, option("Cream", 0)), true);
        CustomizeOrderItem whole = option("Whole", 0);
        whole.isDefault = true;
        whole.customizeOrderSubItemsFiltered = Arrays.asList(option("Foam", 0));
        TreeNode milk = header(group("Milk", 1, 1, whole, option("Oat", 0)), true);
        show(addOns, milk);

        checkBox(addOns.getChildren().get(0)).performClick();
        View syrupButton = view(addOns.getChildren().get(0)).findViewById(R.id.btn_customize);
        assertEquals(View.VISIBLE, syrupButton.getVisibility());
        syrupButton.performClick();
        assertEquals("nested:Syrup", last());

        ViewGroup rows = milk.getChildren().get(0).getViewHolder().getView().findViewById(R.id.customize_order_item_layout_horizontal);
        View wholeButton = rows.getChildAt(0).findViewById(R.id.btn_customize);
        assertEquals(View.VISIBLE, wholeButton.getVisibility());
        wholeButton.performClick();
        assertEquals("nested:Whole", last());

        rows.getChildAt(1).findViewById(R.id.select_item_check_box_wrapper).performClick();
        assertEquals("Milk:1:true", last());
        assertEquals(View.GONE, wholeButton.getVisibility());
    }

    private void show(TreeNode... headers) {
        // The root's value is null, and the tree view lays out only the root's children, so no
        // holder is ever needed for it.
        TreeNode root = new TreeNode(null);
        root.addChildren(Arrays.asList(headers));
        activity.setContentView(new AndroidTreeView(activity, root).getView());
        // Idling the looper runs any work posted while the views were built, before the first
        // assertion.
        shadowOf(getMainLooper()).idle();
    }

    /** A header node with one child node per option, or with one inline node for a single-choice group. */
    private TreeNode header(CustomizeOrderItem group, boolean tile) {
        // The header item copies min, max, display info and the option list from the group. It
        // shares the same option list, not a copy, and it is marked VIEW_TYPE_ROOT.
        CustomizeOrderItem headerItem = group("", group.minItemSelections, group.maxItemSelections);
        headerItem.displayInfo = group.displayInfo;
        headerItem.customizeOrderSubItems = group.customizeOrderSubItems;
        headerItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ROOT;
        TreeNode header = node(headerItem, tile);
        // For max 1, the group item itself becomes the only child, so its holder draws all options
        // as rows in one view. Otherwise each option gets its own child node.
        List<CustomizeOrderItem> children = group.maxItemSelections == 1 ? Arrays.asList(group) : group.customizeOrderSubItems;
        List<TreeNode> nodes = new ArrayList<>();
        for (CustomizeOrderItem child : children) {
            // The child items themselves are changed: the inline group becomes VIEW_TYPE_GROUP
            // because it has sub-items, and plain options become VIEW_TYPE_ITEM.
            child.treeViewType = child.customizeOrderSubItems != null ? CustomizeTreeViewType.VIEW_TYPE_GROUP : CustomizeTreeViewType.VIEW_TYPE_ITEM;
            nodes.add(node(child, tile));
        }
        header.addChildren(nodes);
        return header;
    }

    private TreeNode node(CustomizeOrderItem item, boolean tile) {
        // setViewHolder links the holder back to this node, which getView() needs in order to pass
        // the node and its item to createNodeView.
        return new TreeNode(item).setViewHolder(new CustomizeOrderItemHolder(activity, 0, listener, false, false, tile));
    }

    private static CustomizeOrderItem group(String title, int min, int max, CustomizeOrderItem... options) {
        // A group starts as an option, so it gets a title and a price of 0 before it is marked as
        // a group.
        CustomizeOrderItem group = option(title, 0);
        group.itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP;
        group.minItemSelections = min;
        group.maxItemSelections = max;
        group.customizeOrderSubItems = Arrays.asList(options);
        return group;
    }

    private static CustomizeOrderItem option(String title, int price) {
        CustomizeOrderItem item = new CustomizeOrderItem();
        // The display info comes from a JSON object with only a title, converted through the
        // backend mapper. title() reads back only that title.
        item.displayInfo = Arrays.asList(Backend.convert(Backend.mapper().createObjectNode().put("title", title), DisplayInfo.class));
        item.price = price;
        return item;
    }

    private static String title(CustomizeOrderItem item) {
        return item.displayInfo.get(0).getTitle();
    }

    private static List<String> titles(List<TreeNode> nodes) {
        List<String> titles = new ArrayList<>();
        for (TreeNode node : nodes) {
            titles.add(title((CustomizeOrderItem) node.getValue()));
        }
        return titles;
    }

    private static View view(TreeNode node) {
        // getView() wraps the node's own view at index 0 above its children container, so this
        // returns the holder's drawn row.
        return ((ViewGroup) node.getViewHolder().getView()).getChildAt(0);
    }

    private static CheckBox checkBox(TreeNode node) {
        return view(node).findViewById(R.id.select_regular_item_check_box);
    }

    private static CheckBox rowCheckBox(ViewGroup rows, int index) {
        return rows.getChildAt(index).findViewById(R.id.select_item_check_box);
    }

    private static String hint(TreeNode header) {
        return ((TextView) header.getViewHolder().getView().findViewById(R.id.customize_order_selectable_item_count)).getText().toString();
    }

    private String last() {
        // On an empty events list this asks for index -1, which throws IndexOutOfBoundsException.
        return events.get(events.size() - 1);
    }
}
