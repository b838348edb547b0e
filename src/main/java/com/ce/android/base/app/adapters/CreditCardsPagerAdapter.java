/*
 * Shows payment cards as pages of a ViewPager, one page per CreditCard, and routes edit, view,
 * delete and select actions to a CreditCardActionsListener. For each page, instantiateItem
 * inflates the layout. init then stores that page's views in the adapter's fields, setFonts styles
 * them, and bindViews fills them from the card. These must run in that order, since setFonts and
 * bindViews read the fields init sets. The fields are shared by all pages and point at the page
 * built most recently.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CreditCard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CreditCardsPagerAdapter extends PagerAdapter {

    /**
     * These point at the views of the page built most recently. Each instantiateItem call
     * overwrites them.
     */
    public CardView cardView;
    public ImageView cardImage;
    public ImageView selectCardButton;
    public TextView txtCardName;
    public TextView txtCardExpDate;
    public TextView txtEditCard;
    public TextView txtViewCard;
    public TextView txtDeleteCard;
    private final List<CreditCard> cardList;
    private final Context context;
    private final LayoutInflater mLayoutInflater;
    private final CreditCardActionsListener cardActionsListener;
    boolean isFromGiftCard;

    public CreditCardsPagerAdapter(Context context, List<CreditCard> cardList, CreditCardActionsListener cardActionsListener, boolean isFromGiftCard) {
        this.context = context;
        this.cardList = cardList;
        this.cardActionsListener = cardActionsListener;
        this.isFromGiftCard = isFromGiftCard;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        centerSelectedCard();
    }

    /**
     * Does the same first-default search, with pos - 1 as the zero-based index. When no card is
     * default, including an empty list, it falls back to scrolling to 0.
     */
    private void centerSelectedCard() {
        boolean isDefaultCardSet = false;
        int pos = 0;
        for (CreditCard card : cardList) {
            pos++;
            if (card.getIsDefault()) {
                cardActionsListener.smoothScroll(pos - 1);
                isDefaultCardSet = true;
                break;
            }
        }

        if (!isDefaultCardSet) {
            cardActionsListener.smoothScroll(0);
        }
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // object is the page root that instantiateItem returned. The cast assumes that root is a
        // CardView, as destroyItem also does.
        return view == ((CardView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false, so the view is added to the container below, only after it has
        // been bound.
        View itemView = mLayoutInflater.inflate(R.layout.credit_cards_list_item_material, container, false);

        init(itemView);
        setFonts();
        bindViews(position);

        container.addView(itemView);
        return itemView;
    }

    /**
     * This is public, yet it writes into whatever views init stored last. Called outside
     * instantiateItem, it fills the newest page rather than the page at position.
     */
    public void bindViews(int position) {
        final CreditCard card = cardList.get(position);

        if (isFromGiftCard) {
            txtViewCard.setVisibility(View.VISIBLE);
        } else {
            txtViewCard.setVisibility(View.GONE);
        }

        if (CommonUtils.isStringEmpty(card.getNickname())) {
            // Unlike the list adapter, the nickname or last four digits are set as they are,
            // without CommonUtils formatting.
            txtCardName.setText(card.getLastFour());
        } else {
            txtCardName.setText(card.getNickname());
        }

        String expDate = "Ending in " + card.getLastFour() + " \u2013 " + "Expires " + card.getExpirationMonth() + "/" + card.getExpirationYear();
        txtCardExpDate.setText(expDate);

        if (card.getIsDefault()) {
            selectCardButton.setImageResource(R.drawable.round_tick_checked);
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
            cardView.setForeground(ContextCompat.getDrawable(context, R.drawable.bg_credit_card_border_select));
            // Each time the default page is built, the listener is asked again to scroll to it.
            cardActionsListener.smoothScroll(position);
        } else {
            selectCardButton.setImageResource(R.drawable.round_tick_uncheck);
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.off_white));
            cardView.setForeground(ContextCompat.getDrawable(context, R.drawable.bg_credit_card_border_unselect));
        }

        setCardTypeImage(card.getCardType(), card.getImage());

        // Each lambda captures this page's card. cardView here is the current page's view because
        // init ran just before.
        txtEditCard.setOnClickListener(view -> cardActionsListener.editCreditCard(card, true));
        txtViewCard.setOnClickListener(view -> cardActionsListener.viewCard(card));
        txtDeleteCard.setOnClickListener(view -> cardActionsListener.deleteCreditCard(card));
        cardView.setOnClickListener(view -> cardActionsListener.selectCard(card));

    }

    /**
     * Picks the card image from the type string. Only the exact value "Gift Card" loads the remote
     * image at imgPath. Other types are matched by case-sensitive substring in the order below,
     * and the first match wins. For example, "mastercard" matches "master". A type that matches
     * none, such as "Visa" in capitals, gets the default icon.
     */
    private void setCardTypeImage(String type, String imgPath) {

        if (type.equals("Gift Card")) {
            ImageLoader.getInstance().displayImage(imgPath, cardImage, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        } else if (type.contains("visa")) {
            cardImage.setImageResource(R.drawable.visa_card);
        } else if (type.contains("master")) {
            cardImage.setImageResource(R.drawable.mastercard);
        } else if (type.contains("amex")) {
            cardImage.setImageResource(R.drawable.amex_card);
        } else if (type.contains("dinersclub")) {
            cardImage.setImageResource(R.drawable.ic_card_dinersclub);
        } else if (type.contains("discover")) {
            cardImage.setImageResource(R.drawable.ic_card_discover);
        } else if (type.contains("jcb")) {
            cardImage.setImageResource(R.drawable.ic_card_jcb);
        } else if (type.contains("laser")) {
            cardImage.setImageResource(R.drawable.ic_card_laser);
        } else if (type.contains("maestro")) {
            cardImage.setImageResource(R.drawable.ic_card_maestro);
        } else {
            cardImage.setImageResource(R.drawable.ic_card_default);
        }

    }

    /**
     * Must run first for each page. It points the shared fields at this page's views and
     * underlines the three action links.
     */
    private void init(View itemView) {
        cardView = itemView.findViewById(R.id.card_credit_card);
        cardImage = itemView.findViewById(R.id.img_card_image);
        selectCardButton = itemView.findViewById(R.id.rb_select_payment_method);
        txtCardName = itemView.findViewById(R.id.tv_card_nickname);
        txtCardExpDate = itemView.findViewById(R.id.txt_card_exp_date);
        txtEditCard = itemView.findViewById(R.id.tv_edit_card_details);
        txtViewCard = itemView.findViewById(R.id.tv_view_card_details);
        txtDeleteCard = itemView.findViewById(R.id.txt_card_delete);

        txtEditCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtViewCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtDeleteCard.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setFonts() {
        CommonUtils.setTextViewStyle(context, txtCardName,
                TextViewUtils.TextViewTypes.CREDIT_CARD_TITLE);
        CommonUtils.setTextViewStyle(context, txtCardExpDate,
                TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(context, txtEditCard,
                TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION);
        CommonUtils.setTextViewStyle(context, txtViewCard,
                TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION);
        CommonUtils.setTextViewStyle(context, txtDeleteCard,
                TextViewUtils.TextViewTypes.CREDIT_CARD_OPTION);
    }

    /**
     * Removes the page that instantiateItem added. The shared view fields are not cleared and may
     * still point at it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((CardView) object);
    }

    /**
     * Same actions as the list adapter's listener, plus deleteCreditCard, which this adapter's
     * delete link calls.
     */
    public interface CreditCardActionsListener {
        void editCreditCard(CreditCard card, boolean set);

        void viewCard(CreditCard card);

        void selectCard(CreditCard card);

        void smoothScroll(int position);

        void deleteCreditCard(CreditCard card);
    }

}
