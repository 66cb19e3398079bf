/*
 * Turns a list of BASIC cards into RecyclerView rows, one TextView per card with number, expiry
 * and CVV on three lines. Its nested CardHolder, built by CardHolder.create from the
 * card_list_item layout, is also used by CardResultAdapter and HistoryResultAdapter, so that
 * layout's root must stay a TextView for all three.
 */
package com.obvedex.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvedex.Model.BasicCardModel;
import com.obvedex.R;

import java.util.List;

/** A row per BASIC card: its number, expiry and CVV. */
public class BasicCardResultAdapter extends RecyclerView.Adapter<BasicCardResultAdapter.CardHolder> {

    private final List<BasicCardModel> cardList;

    public BasicCardResultAdapter(List<BasicCardModel> cardList, Context context, Activity activity) {
        this.cardList = cardList;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CardHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        BasicCardModel card = cardList.get(position);
        // Expiry and CVV are always shown; the card's date and CVV switches are not read here.
        // Example row: the number, then "EXPIRY: 05/2029", then "CVV: 007".
        holder.rowText.setText(card.getCardNum() + "\nEXPIRY: " + card.getExpMonth() + "/" + card.getExpYear() + "\nCVV: " + card.getCardCvv());
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView rowText;

        CardHolder(TextView rowText) {
            super(rowText);
            this.rowText = rowText;
        }

        /** A row of the one layout that all the app's lists share. */
        static CardHolder create(ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches rows itself; the cast throws if
            // the layout's root is not a TextView.
            return new CardHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_item, parent, false));
        }
    }
}
