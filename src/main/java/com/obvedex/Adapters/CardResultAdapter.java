/*
 * Binds ADVANCE cards to rows, reusing BasicCardResultAdapter's TextView holder and putting each
 * card field on its own labelled line.
 */
package com.obvedex.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvedex.Model.CardModel;

import java.util.List;

/** A row per ADVANCE card with all its fields. */
public class CardResultAdapter extends RecyclerView.Adapter<BasicCardResultAdapter.CardHolder> {

    private final List<CardModel> cardList;

    public CardResultAdapter(List<CardModel> cardList, Context context, Activity activity) {
        this.cardList = cardList;
    }

    @NonNull
    @Override
    public BasicCardResultAdapter.CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BasicCardResultAdapter.CardHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BasicCardResultAdapter.CardHolder holder, int position) {
        CardModel card = cardList.get(position);
        // String concatenation prints any null field as "null"; only the PIN is handled apart, its
        // line added when getPin is non-null and dropped entirely otherwise, so a card without a
        // PIN ends at its EXPIRY line.
        holder.rowText.setText("CARD BRAND: " + card.getIssuingNetwork() + "\nCARD NUMBER: " + card.getCardNumber()
                + "\nCARD TYPE: " + card.getCardType() + "\nBANK: " + card.getBank() + "\nNAME: " + card.getName()
                + "\nADDRESS: " + card.getAddress() + "\nCOUNTRY: " + card.getCountry() + "\nMONEY RANGE: " + card.getMoneyRange()
                + "\nCVV: " + card.getCVV() + "\nEXPIRY: " + card.getExpiry() + (card.getPin() != null ? "\nPIN: " + card.getPin() : ""));
    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor, which is kept by reference.
        return cardList.size();
    }
}
