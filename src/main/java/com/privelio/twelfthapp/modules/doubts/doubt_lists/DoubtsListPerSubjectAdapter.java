/*
 * Binds the question list received by DoubtListPerSubject to rows showing the answer count, the
 * question text and an asked-on date, and opens AnswersList for a tapped row. Binding and click
 * handling both read the shared jsonArray by adapter position, and getItemCount takes its length.
 * convertDateFormat turns a yyyy-MM-dd value into dd-MMM-yyyy, or null when parsing fails.
 */
package com.privelio.twelfthapp.modules.doubts.doubt_lists;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.doubts.answer_lists.AnswersList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;

public class DoubtsListPerSubjectAdapter extends RecyclerView.Adapter<DoubtsListPerSubjectAdapter.ViewHolder> {
    /**
     * Public and shared with the inner ViewHolder, which reads it again at click time.
     */
    public JSONArray jsonArray;
    public Context context;
    private static final String TAG = DoubtsListPerSubjectAdapter.class.getSimpleName();

    public DoubtsListPerSubjectAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doubtspersubject_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        // Row i maps directly to element i of the array; optString turns a numeric answers count
        // into text.
        viewHolder.answerCountText.setText(jsonArray.optJSONObject(i).optString("answers"));
        viewHolder.questionsText.setText(jsonArray.optJSONObject(i).optString("question"));
        // convertDateFormat yields dd-MMM-yyyy, which is 11 characters with a three-letter month
        // (2+1+3+1+4). substring(0, 11) therefore keeps the whole date; null shows no date.
        String askedOn = convertDateFormat(jsonArray.optJSONObject(i).optString("created_at"));
        viewHolder.askedOnText.setText("Asked on : " + (askedOn == null ? "" : askedOn.substring(0, 11)));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * A non-static inner class, so its click listener can reach the adapter's context and
     * jsonArray.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView answerCountText;
        public TextView questionsText;
        public LinearLayout questionsSubjectButton;
        public TextView askedOnText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            answerCountText = (TextView) itemView.findViewById(R.id.answerCountText);
            questionsText = (TextView) itemView.findViewById(R.id.questionsText);
            questionsSubjectButton = (LinearLayout) itemView.findViewById(R.id.questionsSubjectButton);
            askedOnText = (TextView) itemView.findViewById(R.id.askedOnText);
            // The listener is attached once per holder. It looks up getAdapterPosition at click
            // time, so a recycled holder opens the row it currently shows.
            questionsSubjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AnswersList.class);
                    // The row's id is forwarded as the question_id extra that AnswersList
                    // receives.
                    intent.putExtra("question_id", jsonArray.optJSONObject(getAdapterPosition()).optString("id"));
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * SimpleDateFormat.parse reads only the leading yyyy-MM-dd and ignores any time part after it,
     * so a value for day 05 of month 03 becomes 05-Mar-yyyy.
     */
    public String convertDateFormat(String getDate){
        Log.e(TAG, "convertDateFormat: " + getDate);
        String dateToReturn = null;
        // Locale.ENGLISH keeps the month as three English letters, which the fixed substring
        // length in onBindViewHolder relies on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        try {
            dateToReturn = sdfOutput.format(sdf.parse(getDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToReturn;
    }
}
