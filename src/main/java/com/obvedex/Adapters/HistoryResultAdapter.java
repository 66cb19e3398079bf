/*
 * Lists saved ResponseData batches in the shared TextView rows, each showing the generator,
 * format, time and BIN or brand; tapping a row starts ShowResponseActivity with that whole batch
 * as the Serializable extra "dataCard".
 */
package com.obvedex.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvedex.Database.ResponseData;
import com.obvedex.ui.Activities.ShowResponseActivity;

import java.util.List;

/** A row per saved batch; a tap opens it in ShowResponseActivity. */
public class HistoryResultAdapter extends RecyclerView.Adapter<BasicCardResultAdapter.CardHolder> {

    private final List<ResponseData> dataList;
    private final Activity activity;

    public HistoryResultAdapter(List<ResponseData> dataList, Context context, Activity activity) {
        this.dataList = dataList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public BasicCardResultAdapter.CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BasicCardResultAdapter.CardHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BasicCardResultAdapter.CardHolder holder, int position) {
        ResponseData data = dataList.get(position);
        // Category "1" is BASIC; any other value, null included, is labelled ADVANCE, and calling
        // equals on the constant keeps null from throwing.
        String tool = "1".equals(data.getCategory_resp()) ? "BASIC" : "ADVANCE";
        holder.rowText.setText(tool + " - " + data.getRespType() + "\n" + data.getGeneratedTime() + "\n"
                + ("1".equals(data.getCategory_resp()) ? "BIN: " : "BRAND: ") + data.getBin_num());
        // Set on every bind because holders are recycled across positions; each lambda captures
        // the data of the position just bound.
        holder.rowText.setOnClickListener(v -> activity.startActivity(
                new Intent(activity, ShowResponseActivity.class).putExtra("dataCard", data)));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
