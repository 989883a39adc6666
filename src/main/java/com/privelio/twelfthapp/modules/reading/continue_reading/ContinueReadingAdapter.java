/*
 * Shows a list of chapters to resume reading, driven entirely by a JSONArray with one object per
 * row. Binding reads each row's object by position to pick a subject background image and fill the
 * subject and chapter texts. Tapping a row reads the same object again by its current adapter
 * position and starts BreadCrumbs with that chapter's details. The array and the context are
 * shared by binding and click handling, so both must stay valid for as long as the adapter is
 * attached.
 */
package com.privelio.twelfthapp.modules.reading.continue_reading;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.reading.chapter_contents.BreadCrumbs;

import org.json.JSONArray;

public class ContinueReadingAdapter extends RecyclerView.Adapter<ContinueReadingAdapter.ViewHolder> {

    /**
     * Read on every bind and every tap, and its length is the row count, so any change to it must
     * be reported to the RecyclerView before the next layout. Values are read with opt methods, so
     * a missing key gives an empty string instead of throwing.
     */
    public JSONArray jsonArray;
    /**
     * Used both for loading drawables and for startActivity with no FLAG_ACTIVITY_NEW_TASK, so it
     * is expected to be an Activity context.
     */
    public Context context;

    public ContinueReadingAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.continue_study_recyclerview,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Lowercases the image name and compares it with fixed names. For example, "Business
        // Maths" becomes "business maths" and matches only because the space is kept.
        // "Accountancy" maps to accounts_continue. A missing key yields "", which matches no
        // branch.
        if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("tamil"))
        {
            // An unmatched name clears the background, so a recycled row never shows the
            // previous row's subject image.
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.tamil_continue));

        }else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("english"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.english_continue));

        }else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("maths"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.maths_continue));

        }else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("biology"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.biology_continue));
        }
        else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("chemistry"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.chemistry_continue));
        }else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("physics"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.physics_continue));
        }
        else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("history"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.history_continue));
        }
        else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("geography"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.geography_continue));
        }
        else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("civics"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.civics_continue));
        }
        else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("economics"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.economics_continue));
        }
        else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("computer"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.computer_continue));
        }
        else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("accountancy"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.accounts_continue));
        }
        else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("business maths"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.business_maths_continue));
        }
        else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("commerce"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.commerce_continue));
        }else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("botany"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.botany_continue));
        }else if(jsonArray.optJSONObject(position).optString("subject_division_image_name").toLowerCase().equals("zoology"))
        {
            holder.backgroundContinue.setBackground(context.getResources().getDrawable(R.drawable.zoology_continue));
        }else
        {
            holder.backgroundContinue.setBackground(null);
        }


        // Both texts are set on every bind, so a recycled row never keeps old text, and a missing
        // key shows an empty label.
        holder.subjectName.setText(jsonArray.optJSONObject(position).optString("subject_division_name"));
        holder.chapterNameText.setText(jsonArray.optJSONObject(position).optString("chapter_name"));

    }

    @Override
    public int getItemCount() {
        // An empty array gives zero rows and onBindViewHolder is never called.
        return jsonArray.length();
    }

    /**
     * An inner, non-static class, so its click handler can reach the adapter's context and
     * jsonArray directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView subjectName;
        public TextView chapterNameText;
        public RelativeLayout backgroundContinue;

        public ViewHolder(View v) {
            super(v);
            backgroundContinue = (RelativeLayout) v.findViewById(R.id.backgroundContinue);
            subjectName = (TextView) v.findViewById(R.id.subjectName);
            chapterNameText = (TextView) v.findViewById(R.id.chapterNameText);

            // Attached once when the holder is created, not on each bind, so the handler looks up
            // the row at tap time instead of capturing a position that recycling would make stale.
            backgroundContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    Intent intent=new Intent(context,BreadCrumbs.class);
                    // Sent as the string "false", not as a boolean extra, so the receiver must
                    // read it with getStringExtra.
                    intent.putExtra("isOffline","false");
                    // getAdapterPosition returns NO_POSITION (-1) while a layout is pending, and
                    // such a tap is ignored above.
                    intent.putExtra("chapterId",jsonArray.optJSONObject(getAdapterPosition()).optString("chapter_id"));
                    intent.putExtra("chapterName",jsonArray.optJSONObject(getAdapterPosition()).optString("chapter_name"));
                    intent.putExtra("chapterNumber",jsonArray.optJSONObject(getAdapterPosition()).optString("chapter_number"));
                    intent.putExtra("subjectDivisionName",jsonArray.optJSONObject(getAdapterPosition()).optString("subject_division_name"));
                    intent.putExtra("subjectDivisionImageName",jsonArray.optJSONObject(getAdapterPosition()).optString("subject_division_image_name"));
                    context.startActivity(intent);

                }
            });


        }
    }
}
