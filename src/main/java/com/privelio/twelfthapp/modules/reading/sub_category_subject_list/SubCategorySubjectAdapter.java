/*
 * Lists a subject's subdivisions from a JSONArray and opens ChapterList for the one tapped.
 * Binding sets each row's label from the row's object and picks a background image by its
 * lowercased image name. Subject-level values fixed at construction are combined with the tapped
 * row's own values into the extras for ChapterList. The row is found again by adapter position at
 * tap time, so the array must not change behind the adapter's back.
 */
package com.privelio.twelfthapp.modules.reading.sub_category_subject_list;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.reading.chapter_list.ChapterList;

import org.json.JSONArray;

public class SubCategorySubjectAdapter extends RecyclerView.Adapter<SubCategorySubjectAdapter.ViewHolder> {

    private static final String TAG = SubCategorySubjectAdapter.class.getSimpleName();
    Context context;
    public JSONArray jsonArray;
    /**
     * These defaults are overwritten by the constructor with whatever is passed, null included.
     */
    public String subjectId = "";
    public String subjectCost = "";
    public String subjectPaymentId = "";
    public String subjectName = "";
    public String subjectImageName="";

    /**
     * The subject fields describe the parent subject and are the same for every row, while the
     * per-row values come from jsonArray.
     */
    public SubCategorySubjectAdapter(Context context, JSONArray jsonArray, String subjectId, String subjectCost, String subjectPaymentId, String subjectName,String subjectImageName) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.subjectId = subjectId;
        this.subjectCost = subjectCost;

        this.subjectPaymentId = subjectPaymentId;
        this.subjectName = subjectName;
        this.subjectImageName=subjectImageName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_category_subjects_recyclerview,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Set on every bind so a recycled row does not keep the old label. A missing key shows an
        // empty label.
        holder.subjectText.setText(jsonArray.optJSONObject(position).optString("subject_division_name"));

        // Matching is on the lowercased name. Names not listed, such as "computer" or "commerce",
        // clear the background, so the recycled view's previous one is not shown.
        if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("physics")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.physics));

        } else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("chemistry")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.chemistry));

        } else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("biology")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.bio));

        } else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("civics")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.civics));

        } else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("economics")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.economics));

        } else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("history")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.history));

        } else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("geography")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.geo));

        } else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("english")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.english));

        } else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("tamil")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.tamil));

        } else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("maths")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.maths));

        }else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("zoology")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.zoology));

        }else if (jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("botany")) {
            holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.botany));

        } else {
            holder.subjectButton.setBackground(null);
        }

    }

    @Override
    public int getItemCount() {
        // An empty array gives zero rows.
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout subjectButton;
        public TextView subjectText;

        public ViewHolder(View v) {
            super(v);
            subjectButton = (RelativeLayout) v.findViewById(R.id.subjectButton);
            subjectText = (TextView) v.findViewById(R.id.subjectText);


            // Attached once per holder, so getAdapterPosition inside reads the row the holder
            // shows at tap time, not the position at creation.
            subjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Combines row values read from the tapped object with the adapter's subject
                    // fields, and marks the origin with "from" set to "subCategory".
                    Intent intent = new Intent(context, ChapterList.class);

                    // Logs the row's subject_id, while the subjectId extra below comes from the
                    // adapter field, not from the row.
                    Log.e("Log", "onClick: " + jsonArray.optJSONObject(getAdapterPosition()).optString("subject_id"));
                    intent.putExtra("subjectDivisionId", jsonArray.optJSONObject(getAdapterPosition()).optString("subject_division_id"));
                    // The "subjectName" extra holds the row's subdivision name, not the adapter's
                    // subjectName field. The same value is sent again as "subjectDivisionName".
                    intent.putExtra("subjectName", jsonArray.optJSONObject(getAdapterPosition()).optString("subject_division_name"));
                    intent.putExtra("subjectId", subjectId);
                    intent.putExtra("subjectCost", subjectCost);
                    intent.putExtra("subjectPaymentId", subjectPaymentId);
                    intent.putExtra("subjectImageName",subjectImageName);
                    intent.putExtra("subjectDivisionName", jsonArray.optJSONObject(getAdapterPosition()).optString("subject_division_name"));
                    intent.putExtra("subjectDivisionImageName", jsonArray.optJSONObject(getAdapterPosition()).optString("subject_division_image_name"));
                    intent.putExtra("from", "subCategory");

                    // Started from the adapter's context without FLAG_ACTIVITY_NEW_TASK, so that
                    // context must be an Activity, as SubCategorySubject passes itself.
                    context.startActivity(intent);

                }
            });


        }
    }
}
