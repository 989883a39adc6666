/*
 * Binds subjects from a JSON object's list_subject array into RecyclerView rows and opens the next
 * reading screen when a row is tapped. Each row shows the subject name and a background drawable
 * picked from its image name. The holder's click listener reads the same array entry at the tapped
 * position. Entries whose subject_division_state is "1" open SubCategorySubject with their
 * division array, and all others open ChapterList. Before either screen starts, the tapped
 * subject's id and lowercased image name are written to two static fields.
 */
package com.privelio.twelfthapp.modules.reading.subject_list_home;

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
import com.privelio.twelfthapp.modules.reading.sub_category_subject_list.SubCategorySubject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list_subject array is read from jsonObject afresh on every bind, count and click rather than
 * cached, so all three see the same entries in the same order.
 */
public class SubjectsHomeAdapter extends RecyclerView.Adapter<SubjectsHomeAdapter.ViewHolder> {

    private static final String TAG = SubjectsHomeAdapter.class.getSimpleName();
    public Context context;
    public JSONObject jsonObject;

    /**
     * These are static, so they outlive this adapter and hold the last tapped subject. Both start
     * empty until the first tap and are overwritten on each later tap.
     */
    public static String subjectId = "", subjectImageName = "";

    /**
     * The context is used both to load row drawables and to start the next screen.
     */
    public SubjectsHomeAdapter(Context context, JSONObject jsonObject) {

        this.context = context;
        this.jsonObject = jsonObject;

    }


    @Override
    public SubjectsHomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with attachToRoot false because the RecyclerView attaches it itself.
        // Passing the parent still lets the root's layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subjects_recyclerview, parent, false);

        // Return a new holder instance
        return new SubjectsHomeAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SubjectsHomeAdapter.ViewHolder holder, final int position) {

        // Any exception while reading the entry or setting views is caught and logged, so one
        // malformed entry leaves that row partly bound instead of stopping the list.
        try {

            // optString returns an empty string when subject_name is absent, so a row with no name
            // shows blank text.
            holder.subjectText.setText(jsonObject.optJSONArray("list_subject").optJSONObject(position).optString("subject_name"));

            // The image name is lowercased before matching, so "Tamil" and "TAMIL" both pick the
            // tamil drawable. A name matching no branch clears the background, so a recycled row
            // does not show the previous subject's image.
            if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("tamil")) {

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.tamil));

            }else if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("english")) {

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.english));

            }else if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("maths")) {

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.maths));

            } else if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("chemistry")) {

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.chemistry));

            } else if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("physics")) {

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.physics));

            } else if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("biology")) {

                // "biology" maps to the bio drawable, and "accountancy" further down maps to
                // accounts, so drawable names do not always equal the matched string.
                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.bio));

            } else if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("commerce")) {

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.commerce));

            } else if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("accountancy")) {

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.accounts));

            } else if (jsonObject.optJSONArray("list_subject").
                    optJSONObject(position).optString("subject_image_name").toLowerCase().equals("economics")) {

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.economics));

            } else if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("business maths")) {

                // Only the exact two-word form matches here. "Business Maths" lowercases to
                // "business maths" and lands in this branch, while "BusinessMaths" matches no
                // branch and gets a cleared background.
                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.business_maths));

            }else if (jsonObject.optJSONArray("list_subject")
                    .optJSONObject(position).optString("subject_image_name").toLowerCase().equals("computer")) {

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.computer));

            } else {
                holder.subjectButton.setBackground(null);
            }

        } catch (Exception e) {
            e.printStackTrace();

            Log.e("adapter", "onBindViewHolder: "+e.getMessage() );
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the length of list_subject, so an empty array yields zero rows and no
        // binds.
        return jsonObject.optJSONArray("list_subject").length();
    }

    /**
     * This is a non-static inner class, so the click listener can read the adapter's jsonObject
     * and context directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView subjectText;
        public RelativeLayout subjectButton, adLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            // The listener is attached once per holder here rather than in onBindViewHolder, so a
            // recycled row keeps a single listener.
            subjectButton = (RelativeLayout) itemView.findViewById(R.id.subjectButton);
            subjectText = (TextView) itemView.findViewById(R.id.subjectText);

            subjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition is read at tap time, so the listener follows the row's
                    // current position rather than the one it was first bound at. The state is
                    // compared as text, so a numeric 1 read through optString also gives "1" and
                    // selects the sub-category screen.
                    if (jsonObject.optJSONArray("list_subject").
                            optJSONObject(getAdapterPosition())
                            .optString("subject_division_state").equals("1")){

                        Intent intent = new Intent(context, SubCategorySubject.class);

                        try {
                            // The static fields are set before any extras. The image name is
                            // stored lowercased here, while the subjectImageName extra keeps the
                            // original case, so "Physics" is stored as "physics" but sent as
                            // "Physics".
                            subjectId = jsonObject.optJSONArray("list_subject").
                                    optJSONObject(getAdapterPosition())
                                    .optString("subject_id");
                            subjectImageName = jsonObject.optJSONArray("list_subject").
                                    optJSONObject(getAdapterPosition())
                                    .optString("subject_image_name").toLowerCase();

                            // The division array travels as its JSON text, so the receiving screen
                            // gets a String extra. getJSONArray throws JSONException if
                            // subject_division is missing or not an array, and in that case
                            // startActivity below is not reached.
                            intent.putExtra("subcategory", String
                                    .valueOf(jsonObject.optJSONArray("list_subject")
                                            .optJSONObject(getAdapterPosition())
                                            .getJSONArray("subject_division")));
                            intent.putExtra("subjectId", jsonObject.optJSONArray("list_subject").
                                    optJSONObject(getAdapterPosition()).optString("subject_id"));
                            intent.putExtra("subjectName", jsonObject.optJSONArray("list_subject").
                                    optJSONObject(getAdapterPosition()).optString("subject_name"));
                            intent.putExtra("subjectCost", jsonObject.optJSONArray("list_subject").
                                    optJSONObject(getAdapterPosition()).optString("subject_cost"));
                            intent.putExtra("subjectPaymentId", jsonObject.optJSONArray("list_subject").
                                    optJSONObject(getAdapterPosition()).optString("subject_payment_id"));
                            intent.putExtra("subjectImageName", jsonObject.optJSONArray("list_subject").
                                    optJSONObject(getAdapterPosition()).optString("subject_image_name"));

                            context.startActivity(intent);
                        } catch (JSONException e) {

                        }

                    }else {

                        // Subjects without divisions go straight to ChapterList. This branch also
                        // sends subjectDivisionId and a from value of "home", which the
                        // sub-category branch does not.
                        Intent intent = new Intent(context, ChapterList.class);
                        subjectId = jsonObject.optJSONArray("list_subject").
                                optJSONObject(getAdapterPosition())
                                .optString("subject_id");
                        subjectImageName = jsonObject.optJSONArray("list_subject").
                                optJSONObject(getAdapterPosition())
                                .optString("subject_image_name").toLowerCase();
                        intent.putExtra("subjectDivisionId", jsonObject.optJSONArray("list_subject").
                                optJSONObject(getAdapterPosition()).optString("subject_division_id"));
                        intent.putExtra("subjectId", jsonObject.optJSONArray("list_subject").
                                optJSONObject(getAdapterPosition()).optString("subject_id"));
                        Log.e(TAG, "subjectId: "+ jsonObject.optJSONArray("list_subject").
                                optJSONObject(getAdapterPosition()).optString("subject_id") );
                        intent.putExtra("subjectName", jsonObject.optJSONArray("list_subject").
                                optJSONObject(getAdapterPosition()).optString("subject_name"));
                        intent.putExtra("subjectCost", jsonObject.optJSONArray("list_subject").
                                optJSONObject(getAdapterPosition()).optString("subject_cost"));
                        intent.putExtra("subjectPaymentId", jsonObject.optJSONArray("list_subject").
                                optJSONObject(getAdapterPosition()).optString("subject_payment_id"));
                        intent.putExtra("subjectImageName", jsonObject.optJSONArray("list_subject").
                                optJSONObject(getAdapterPosition()).optString("subject_image_name"));
                        intent.putExtra("from", "home");

                        context.startActivity(intent);

                    }

                }
            });



        }
    }
}
