/*
 * Shows each subject from the list_subject array with its name and doubt count. Tapping a row
 * opens DoubtListPerSubject in general mode with that row's subject_id. The array is read by
 * position both when binding and at click time, and getItemCount takes its length.
 */
package com.privelio.twelfthapp.modules.doubts.subject_list_doubts;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.doubts.doubt_lists.DoubtListPerSubject;

import org.json.JSONArray;

public class YourDoubtsAdapter extends RecyclerView.Adapter<YourDoubtsAdapter.ViewHolder> {
    /**
     * Public and shared with the inner ViewHolder, which reads it again when a row is tapped.
     */
    public JSONArray jsonArray;
    public Context context;

    public YourDoubtsAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doubts_subjects_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        viewHolder.subjectDoubtName.setText(jsonArray.optJSONObject(i).optString("subject_name"));
        // optString turns a numeric count into text, so "doubts": 4 displays as "Total Doubts :
        // 4".
        viewHolder.totalDoubtText.setText("Total Doubts : " + jsonArray.optJSONObject(i).optString("doubts"));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * A non-static inner class, so its listener can reach the adapter's context and jsonArray.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectDoubtName;
        public TextView totalDoubtText;
        public RelativeLayout subjectsDoubtButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subjectDoubtName = (TextView) itemView.findViewById(R.id.subjectDoubtName);
            totalDoubtText = (TextView) itemView.findViewById(R.id.totalDoubtText);
            subjectsDoubtButton = (RelativeLayout) itemView.findViewById(R.id.subjectsDoubtButton);

            // getAdapterPosition is read at click time, so a recycled holder opens the subject it
            // currently shows.
            subjectsDoubtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DoubtListPerSubject.class);
                    // Any from value other than yourDoubts makes DoubtListPerSubject post the
                    // subject_id sent below.
                    intent.putExtra("from", "general");
                    intent.putExtra("subject_id", jsonArray.optJSONObject(getAdapterPosition()).optString("subject_id"));
                    context.startActivity(intent);
                }
            });
        }
    }
}
