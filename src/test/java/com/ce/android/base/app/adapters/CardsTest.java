/*
 * Exercises the card list and card pager adapters, the gift-card entry sheet and the settings
 * pager under Robolectric. Every test builds its views inside the AppCompatActivity made in setUp.
 * Fixture cards come from card(), which fills a Jackson object node and converts it to CreditCard
 * through Backend. Adapter callbacks are logged as short strings in the shared events list, so a
 * test checks what was forwarded, and in what order, by comparing that list.
 */
package com.ce.android.base.app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.AddGiftCardFragment;
import com.ce.android.base.app.fragment.SettingsAddressFragment;
import com.ce.android.base.app.fragment.SettingsGeneralFragment;
import com.ce.android.base.app.fragment.SettingsPaymentsFragment;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.util.Backend;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Callbacks logged as "verb lastFour" strings. JUnit builds a new test instance per test, so
     * the log starts empty each time. Tests clear it before their click checks so that
     * construction and binding entries are not counted.
     */
    private final List<String> events = new ArrayList<>();
    private AppCompatActivity activity;

    /**
     * Records all five pager callbacks, including delete.
     */
    private final CreditCardsPagerAdapter.CreditCardActionsListener listener = new CreditCardsPagerAdapter.CreditCardActionsListener() {
        public void editCreditCard(CreditCard card, boolean set) { events.add("edit " + card.getLastFour() + " " + set); }
        public void viewCard(CreditCard card) { events.add("view " + card.getLastFour()); }
        public void selectCard(CreditCard card) { events.add("select " + card.getLastFour()); }
        public void smoothScroll(int position) { events.add("scroll " + position); }
        public void deleteCreditCard(CreditCard card) { events.add("delete " + card.getLastFour()); }
    };

    /**
     * Forwards each of its four callbacks to listener, so both adapters write the same strings
     * into one log.
     */
    private final CardListAdapter.CreditCardActionsListener listListener = new CardListAdapter.CreditCardActionsListener() {
        public void editCreditCard(CreditCard card, boolean set) { listener.editCreditCard(card, set); }
        public void viewCard(CreditCard card) { listener.viewCard(card); }
        public void selectCard(CreditCard card) { listener.selectCard(card); }
        public void smoothScroll(int position) { listener.smoothScroll(position); }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so setContentView lays out
        // views and the fragment manager can show sheets.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void cardListShowsCardsAndForwardsActions() {
        // The second card is the default one. The next assertion shows that the constructor itself
        // asks to scroll to that card's index, 1, before any row exists.
        CardListAdapter adapter = new CardListAdapter(activity, new ArrayList<>(Arrays.asList(card("Work", "1111", "visa", false),
                card(null, "2222", "visa", true), card("Gift", "3333", "Gift Card", false))), listListener, true);
        assertEquals(Arrays.asList("scroll 1"), events);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Attaching the list and idling the main looper lets the RecyclerView measure and bind its
        // rows, so they exist as children.
        show(list);

        View work = page(list, "Work");
        // This card has a null nickname yet is found by "2222", so the nickname view falls back to
        // the last four digits.
        View plain = page(list, "2222");
        assertEquals("Ending in 1111 \u2013 Expires 04/2027", text(work, R.id.txt_card_exp_date));
        assertEquals(R.drawable.round_tick_uncheck, shownRes(work, R.id.rb_select_payment_method));
        assertEquals(R.drawable.round_tick_checked, shownRes(plain, R.id.rb_select_payment_method));
        // An index above 0 means "scroll 1" was logged again after the constructor's entry, by the
        // time the rows were shown.
        assertTrue(events.lastIndexOf("scroll 1") > 0);
        // With the adapter's last flag true the view-details link is visible; the pager test
        // passes false and expects it gone.
        assertEquals(View.VISIBLE, work.findViewById(R.id.tv_view_card_details).getVisibility());

        events.clear();
        work.findViewById(R.id.tv_edit_card_details).performClick();
        plain.findViewById(R.id.tv_view_card_details).performClick();
        page(list, "Gift").performClick();
        // A delete tap on a list row logs nothing, which is why four clicks give only three
        // expected entries.
        plain.findViewById(R.id.txt_card_delete).performClick();
        assertEquals(Arrays.asList("edit 1111 true", "view 2222", "select 3333"), events);

        // updateList swaps the content; idling lets the RecyclerView rebind, leaving a single row.
        adapter.updateList(Arrays.asList(card("Home", "4444", "amex", false)));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Home", text(list.getChildAt(0), R.id.tv_card_nickname));
    }

    @Test
    public void cardPagerShowsPagesWithTypeIconsAndForwardsDelete() {
        CreditCardsPagerAdapter adapter = new CreditCardsPagerAdapter(activity, Arrays.asList(card("Gift", "3333", "Gift Card", false),
                card(null, "1111", "visa", true)), listener, false);
        assertEquals(Arrays.asList("scroll 1"), events);
        // A ViewPager keeps the page next to the current one alive, so with two items both pages
        // are children and page() can find each.
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(adapter);
        show(pager);

        View gift = page(pager, "Gift");
        View visa = page(pager, "1111");
        assertEquals("Ending in 1111 \u2013 Expires 04/2027", text(visa, R.id.txt_card_exp_date));
        // Known card types show a bundled drawable, while the gift card's picture is requested
        // from its image field through ImageLoader. startsWith tolerates anything the loader
        // appends to that URI.
        assertEquals(R.drawable.visa_card, shownRes(visa, R.id.img_card_image));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) gift.findViewById(R.id.img_card_image))
                .startsWith("http://127.0.0.1:9/3333.png"));
        assertEquals(R.drawable.round_tick_checked, shownRes(visa, R.id.rb_select_payment_method));
        assertEquals(View.GONE, visa.findViewById(R.id.tv_view_card_details).getVisibility());

        events.clear();
        // Unlike the list, the pager forwards delete; the edit tap passes true as its second
        // argument, as in the list test.
        visa.findViewById(R.id.txt_card_delete).performClick();
        gift.findViewById(R.id.tv_edit_card_details).performClick();
        gift.performClick();
        assertEquals(Arrays.asList("delete 1111", "edit 3333 true", "select 3333"), events);
    }

    @Test
    public void cardRulesDefaultScrollAndTypeIcons() {
        // Neither card is default: the list adapter logs no scroll, while the pager scrolls to
        // position 0.
        List<CreditCard> noDefault = Arrays.asList(card(null, "1111", "visa", false), card(null, "2222", "amex", false));
        new CardListAdapter(activity, noDefault, listListener, false);
        assertTrue(events.isEmpty());
        new CreditCardsPagerAdapter(activity, noDefault, listener, false);
        assertEquals(Arrays.asList("scroll 0"), events);

        // Types are paired by index with icons; the lowercase "gift card" type is expected to show
        // the default icon rather than a loaded image.
        String[] types = {"visa", "mastercard", "amex", "dinersclub", "discover", "jcb", "laser", "maestro", "gift card"};
        int[] icons = {R.drawable.visa_card, R.drawable.mastercard, R.drawable.amex_card, R.drawable.ic_card_dinersclub,
                R.drawable.ic_card_discover, R.drawable.ic_card_jcb, R.drawable.ic_card_laser, R.drawable.ic_card_maestro,
                R.drawable.ic_card_default};
        List<CreditCard> cards = new ArrayList<>();
        for (String type : types) {
            cards.add(card(null, type, type, false));
        }
        CreditCardsPagerAdapter adapter = new CreditCardsPagerAdapter(activity, cards, listener, false);
        FrameLayout container = new FrameLayout(activity);
        for (int i = 0; i < types.length; i++) {
            // instantiateItem is called directly on a bare FrameLayout, so no ViewPager is needed
            // to build each page.
            View page = (View) adapter.instantiateItem(container, i);
            assertEquals(types[i], icons[i], shownRes(page, R.id.img_card_image));
        }
    }

    @Test
    public void giftCardSheetHandsOverTheGroupedNumber() {
        List<String> done = new ArrayList<>();
        AddGiftCardFragment sheet = new AddGiftCardFragment();
        // true makes the default checkbox visible; the next test passes false and expects it and
        // its label gone. The callback records the number and the checkbox state.
        sheet.setData(true, (number, isDefault) -> done.add(number + " " + isDefault));
        sheet.show(activity.getSupportFragmentManager(), AddGiftCardFragment.TAG);
        shadowOf(getMainLooper()).idle();
        View root = sheet.getView();
        TextView number = root.findViewById(R.id.et_card_no);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ch_is_default).getVisibility());

        // Only four digits: done sets the invalid-number error, calls back nothing and leaves the
        // dialog open.
        number.setText("1 234");
        root.findViewById(R.id.done_button).performClick();
        assertEquals(activity.getString(R.string.card_no_invalid), number.getError().toString());
        assertTrue(done.isEmpty() && sheet.getDialog().isShowing());

        number.setText("");
        // Appending one character at a time mirrors typing, so the formatter runs after each key
        // and groups the twelve digits into three blocks of four.
        for (char c : "600123456789".toCharArray()) {
            number.append(String.valueOf(c));
        }
        assertEquals("6001 2345 6789", number.getText().toString());
        ((CheckBox) root.findViewById(R.id.ch_is_default)).setChecked(true);
        root.findViewById(R.id.done_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The callback receives the digits without their grouping spaces plus the ticked state;
        // after idling, the sheet is gone from the fragment manager.
        assertEquals(Arrays.asList("600123456789 true"), done);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AddGiftCardFragment.TAG));
    }

    @Test
    public void giftCardSheetRulesDefaultOptionAndGrouping() {
        AddGiftCardFragment sheet = new AddGiftCardFragment();
        sheet.setData(false, (number, isDefault) -> { });
        sheet.show(activity.getSupportFragmentManager(), AddGiftCardFragment.TAG);
        shadowOf(getMainLooper()).idle();
        View root = sheet.getView();
        assertEquals(View.GONE, root.findViewById(R.id.ch_is_default).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ch_is_default_text).getVisibility());

        TextView number = root.findViewById(R.id.et_card_no);
        // Grouping is redone from the digits alone: "12 3456789" holds nine digits, which gives
        // "1234 5678 9".
        number.setText("12 3456789");
        assertEquals("1234 5678 9", number.getText().toString());
        // Deleting indexes 9 to 11 removes the space and the lone "9"; no trailing space is left.
        number.getEditableText().delete(9, 11);
        assertEquals("1234 5678", number.getText().toString());
        // Inserting "00" at index 2 gives the digits 1200345678, which regroup to "1200 3456 78".
        number.getEditableText().insert(2, "00");
        assertEquals("1200 3456 78", number.getText().toString());
    }

    @Test
    public void settingsPagerShowsGeneralAddressesAndPayments() {
        ViewPager2 pager = new ViewPager2(activity);
        pager.setAdapter(new SettingsViewPagerAdapter(activity.getSupportFragmentManager(), activity.getLifecycle()));
        show(pager);
        Class<?>[] pages = {SettingsGeneralFragment.class, SettingsAddressFragment.class, SettingsPaymentsFragment.class};
        String[] titles = {"General", "Addresses", "Payments"};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(getMainLooper()).idle();
            // "f" plus the position is the tag ViewPager2's fragment adapter gives each page when
            // item ids equal positions.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + i);
            assertEquals(pages[i], page.getClass());
            // The first child of each page is expected to be a TextView holding its title.
            assertEquals(titles[i], ((TextView) ((ViewGroup) page.getView()).getChildAt(0)).getText().toString());
        }
    }

    private void show(View content) {
        activity.setContentView(content);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Every card gets the same expiry month and year. The image field is built from lastFour so
     * the pager test can match the gift card's requested URI, and a null nickname is stored as
     * JSON null.
     */
    private static CreditCard card(String nickname, String lastFour, String type, boolean isDefault) {
        return Backend.convert(Backend.mapper().createObjectNode().put("nickname", nickname).put("lastFour", lastFour)
                .put("expirationMonth", "04").put("expirationYear", "2027").put("cardType", type)
                .put("isDefault", isDefault).put("image", "http://127.0.0.1:9/" + lastFour + ".png"), CreditCard.class);
    }

    /**
     * Scans the direct children in order, and each child must contain tv_card_nickname; if none
     * matches, the test fails with the missing name.
     */
    private static View page(ViewGroup parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (text(child, R.id.tv_card_nickname).equals(name)) {
                return child;
            }
        }
        throw new AssertionError("no card " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's shadow drawable remembers the resource id it was created from, which lets the
     * tests tell icons apart.
     */
    private static int shownRes(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
