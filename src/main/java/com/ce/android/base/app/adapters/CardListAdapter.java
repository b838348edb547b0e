/*
 * Shows a list of payment cards in a RecyclerView, one row per CreditCard, and passes each user
 * action on a row to a CreditCardActionsListener. The constructor takes the list and the listener,
 * then asks the listener to scroll to the default card. Binding the default row asks again.
 * onCreateViewHolder inflates a row, and its ViewHolder finds and styles the views once.
 * onBindViewHolder then fills those views for each card. updateList swaps the whole list and
 * rebinds every row.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CreditCard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolder> {

    private final CreditCardActionsListener cardActionsListener;
    /**
     * When true, each row shows its view-details link. When false, that link is set to GONE and
     * takes no space in the layout.
     */
    boolean isFromGiftCard;
    /**
     * Held as given. Only updateList replaces it.
     */
    private List<CreditCard> cardList;
    private final Context context;
    private float factor;

    public CardListAdapter(Context context, List<CreditCard> cardList, CreditCardActionsListener cardActionsListener, boolean isFromGiftCard) {
        this.context = context;
        this.cardList = cardList;
        this.cardActionsListener = cardActionsListener;
        this.isFromGiftCard = isFromGiftCard;
        centerSelectedCard();
    }

    /**
     * Finds the first card marked default and asks the listener to scroll to it. pos is raised
     * before the check, so pos - 1 is the zero-based index: a default card third in the list gives
     * pos 3 and a scroll to 2. The break skips any later default. With no default card, or an
     * empty list, the listener is not called. This runs from the constructor, so the listener gets
     * the call before the adapter is attached.
     */
    private void centerSelectedCard() {
        int pos = 0;
        for (CreditCard card : cardList) {
            pos++;
            if (card.getIsDefault()) {
                cardActionsListener.smoothScroll(pos - 1);
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.credit_cards_list_item_material, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CreditCard card = cardList.get(position);
        factor = holder.itemView.getContext().getResources().getDisplayMetrics().density;

        if (isFromGiftCard) {
            holder.txtViewCard.setVisibility(View.VISIBLE);
        } else {
            holder.txtViewCard.setVisibility(View.GONE);
        }

        // A card with no nickname is titled by its last four digits instead.
        if (CommonUtils.isStringEmpty(card.getNickname())) {
            holder.txtCardName.setText(CommonUtils.getFormattedText(card.getLastFour()));
        } else {
            holder.txtCardName.setText(CommonUtils.getFormattedText(card.getNickname()));
        }

        // The subtitle joins the last four digits and the expiry month/year, with an en dash
        // between the two parts.
        String expDate = "Ending in " + card.getLastFour() + " \u2013 " + "Expires " + card.getExpirationMonth() + "/" + card.getExpirationYear();
        holder.txtCardExpDate.setText(expDate);

        // The default card gets the checked tick, a white background and the selected border.
        // Every other card is reset to the unchecked look, because recycled rows keep the styling
        // of the card they last showed. Binding the default row also asks the listener to scroll
        // to it, so the request repeats each time that row is rebound.
        if (card.getIsDefault()) {
            holder.selectCardButton.setImageResource(R.drawable.round_tick_checked);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.cardView.setForeground(ContextCompat.getDrawable(context, R.drawable.bg_credit_card_border_select));
            cardActionsListener.smoothScroll(position);
        } else {
            holder.selectCardButton.setImageResource(R.drawable.round_tick_uncheck);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.off_white));
            holder.cardView.setForeground(ContextCompat.getDrawable(context, R.drawable.bg_credit_card_border_unselect));
        }

        ImageLoader.getInstance().displayImage(card.getImage(), holder.cardImage, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });

        // Each listener captures this bind's card, so a recycled row reports the card it last
        // showed. Edit passes true as the second argument.
        holder.txtEditCard.setOnClickListener(view -> cardActionsListener.editCreditCard(card, true));
        holder.txtViewCard.setOnClickListener(view -> cardActionsListener.viewCard(card));
        holder.itemView.setOnClickListener(view -> cardActionsListener.selectCard(card));
        holder.txtDeleteCard.setOnClickListener(view -> Log.d("CARD_LIST", "onClick: delete"));

    }

    /**
     * Replaces the list and rebinds every row. The constructor's centering is not run again, but
     * binding the default row still requests a scroll.
     */
    public void updateList(List<CreditCard> cardList) {

        this.cardList = cardList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    public interface CreditCardActionsListener {
        void editCreditCard(CreditCard card, boolean set);

        void viewCard(CreditCard card);

        void selectCard(CreditCard card);

        void smoothScroll(int position);
    }

    /**
     * Inner rather than static because it reads the adapter's context to style its text views.
     * View lookups, underlines and text styles are done once per inflated row, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public ImageView cardImage;
        public ImageView selectCardButton;
        public TextView txtCardName;
        public TextView txtCardExpDate;
        public TextView txtEditCard;
        public TextView txtViewCard;
        public TextView txtDeleteCard;

        public ViewHolder(View itemView) {
            super(itemView);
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

    }
}
