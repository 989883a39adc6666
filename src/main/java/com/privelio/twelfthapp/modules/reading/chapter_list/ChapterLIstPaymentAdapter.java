/*
 * Shows a list of chapters for purchase and keeps a running total of the costs of the chosen
 * chapters. Each row is bound from one JSON object in the shared jsonArray, using its cost,
 * chapter_status, chapter_name, chapter_number and isSelected fields. A tap on a row flips
 * isSelected in that object and rebinds every row so the tick follows the flag. The same tap adds
 * the row's cost to, or subtracts it from, the static cost, and the new value is written into
 * ChapterListAdapter.totalAmount.
 */
package com.privelio.twelfthapp.modules.reading.chapter_list;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.twelfthapp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ChapterLIstPaymentAdapter extends RecyclerView.Adapter<ChapterLIstPaymentAdapter.ViewHolder> {
    private Context context;
    private static final String TAG = ChapterLIstPaymentAdapter.class.getSimpleName();


    /**
     * Static, so the assignment in the constructor replaces the array for every instance of the
     * adapter. The click handler changes the objects inside it in place, so selections are visible
     * to any other code holding the same array.
     */
    public static JSONArray jsonArray;

    /**
     * Running total of the selected costs. It is static and the constructor does not reset it, so
     * it carries over to a new adapter. Example: selecting rows costing 10 and 25 gives 35, and
     * deselecting the 10 leaves 25.
     */
    static int cost;

    public ChapterLIstPaymentAdapter(Context context,JSONArray jsonArray) {
        this.context=context;
        this.jsonArray=jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_list_payment_recyclerview,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.ChapterPrice.setText(jsonArray.optJSONObject(position).optString("cost"));
        // Only rows whose chapter_status is exactly lock show their clickable layout. Any other
        // status hides it, so those rows cannot be selected.
        if(jsonArray.optJSONObject(position).optString("chapter_status").equals("lock")){
            holder.chapterListLayout.setVisibility(View.VISIBLE);
        }else{
            holder.chapterListLayout.setVisibility(View.GONE);
        }
        // The fromHtml overload that takes a flag exists only from API 24, so older devices use
        // the one-argument form. Both render the HTML markup in chapter_name as styled text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.chapterTitleText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapter_name"),Html.FROM_HTML_MODE_LEGACY));

        } else{
            holder.chapterTitleText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapter_name")));
        }

        holder.chapterNumberText.setText(jsonArray.optJSONObject(position).optString("chapter_number"));
        // The tick's visibility mirrors the stored selection state, and the click handler reads it
        // back to decide whether to add or remove the cost.
        if(jsonArray.optJSONObject(position).optString("isSelected").equalsIgnoreCase("true")){
            holder.checkChapter.setVisibility(View.VISIBLE);
        }else{
            holder.checkChapter.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public TextView chapterNumberText,chapterTitleText,ChapterPrice;
        public RelativeLayout chapterListLayout;
        public ImageView checkChapter;
        public ViewHolder(View itemView) {
            super(itemView);

            chapterNumberText=(TextView)itemView.findViewById(R.id.chapterNumberText);
            chapterTitleText=(TextView)itemView.findViewById(R.id.chapterTitleText);
            chapterListLayout=(RelativeLayout)itemView.findViewById(R.id.chapterListLayout);
            checkChapter=(ImageView)itemView.findViewById(R.id.checkChapter);
            ChapterPrice=(TextView)itemView.findViewById(R.id.ChapterPrice);
            chapterListLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int Position = getAdapterPosition();
                    // Skips rows whose cost is the literal text null, which optString returns for
                    // a JSON null value, and shows a short toast instead.
                    if(!"null".equals(jsonArray.optJSONObject(Position).optString("cost"))) {
                        if (checkChapter.getVisibility() == View.GONE) {
                            try {
                                jsonArray.optJSONObject(getAdapterPosition()).put("isSelected", "true");
                                // Rebinding all rows makes the tick visible, so the next tap on
                                // this row takes the removal branch below.
                                notifyDataSetChanged();
                                Log.e(TAG, "onpos:" + Position);
                                cost += Integer.parseInt(jsonArray.optJSONObject(Position).optString("cost"));
                                ChapterListAdapter.totalAmount.setText(String.valueOf(cost));
                            } catch (JSONException e) {
                                // ignored
                            }

                        } else if (checkChapter.getVisibility() == View.VISIBLE) {
                            try {
                                jsonArray.optJSONObject(getAdapterPosition()).put("isSelected", "false");
                                notifyDataSetChanged();
                                cost -= Integer.parseInt(jsonArray.optJSONObject(Position).optString("cost"));
                                ChapterListAdapter.totalAmount.setText(String.valueOf(cost));
                            } catch (JSONException e) {
                                // ignored
                            }
                        }
                    }else{
                        Toast.makeText(context,"Chapter Cost Unavailable",Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
    }

}
