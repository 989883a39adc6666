/*
 * Turns a JSON array of doubts into RecyclerView rows: each element's "question" and "answer"
 * strings go into the two TextViews of one inflated row. The row count is the array length, and a
 * missing key shows as empty text because optString returns "".
 */
package com.privelio.twelfthapp.modules.ask_doubt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privelio.twelfthapp.R;

import org.json.JSONArray;

/**
 * The adapter reads the array directly, so it reflects whatever array it was built with. A new
 * list requires a new adapter.
 */
public class OtherDoubtsAdapter extends RecyclerView.Adapter<OtherDoubtsAdapter.ViewHolder> {
    public Context context;
    public JSONArray jsonArray;

    public OtherDoubtsAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.otherdoubts_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each element is looked up twice by position. Both lookups read the same object, so
        // question and answer always come from the same entry.
        holder.doubtQuestionText.setText(jsonArray.optJSONObject(position).optString("question"));
        holder.doubtAnswerText.setText(jsonArray.optJSONObject(position).optString("answer"));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * Finds the two TextViews once per inflated row so rebinding on scroll skips the view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView doubtAnswerText, doubtQuestionText;

        public ViewHolder(View itemView) {
            super(itemView);
            doubtAnswerText = itemView.findViewById(R.id.doubtAnswerText);
            doubtQuestionText = itemView.findViewById(R.id.doubtQuestionText);
        }
    }
}
