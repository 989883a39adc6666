/*
 * Renders one level of a chapter's content tree as a tappable list and walks down that tree on
 * tap. The adapter holds a JSONArray plus a mode string, check. In "title" mode each item has a
 * name, a title_content flag and a nested title array; in any other mode each item has a title
 * string, a section flag and a nested section_content array. Binding uses those fields to choose
 * which text views show. A tap either hands a nested array to BreadCrumbs.setFragmentAdapter to
 * show the next level, or starts ReadingActivity with the whole current array and the chapter and
 * subject details as extras.
 */
package com.privelio.twelfthapp.modules.reading.chapter_contents;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.reading.reading_webview.ReadingActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class BreadCrumbsAdapter extends RecyclerView.Adapter<BreadCrumbsAdapter.ViewHolder> {
    public Context context;
    public JSONArray jsonArray;
    /**
     * Selects both the row layout rules and the click rules, and only the exact string "title"
     * turns on title mode. It must be non-null, because equals is called on it during every bind
     * and every click.
     */
    public String check = "";
    /**
     * Passed on as the favCheck extra, but only by the online intents; the offline intents leave
     * it out.
     */
    public String fav = "";
    /**
     * Chapter details sent to ReadingActivity on the online path only; offline taps read
     * BreadCrumbs.chapterId, chapterName and chapterNumber instead.
     */
    public String chapterName = "";
    public String chapterNumber = "";
    public String chapterId = "";
    public String subjectName = "",subjectImageName = "" ,subjectDivisionImageName = "" ,subjectDivisionName = "";
    /**
     * Compared case-insensitively with "true" on every tap that opens ReadingActivity, so "TRUE"
     * also counts as offline; a null value throws on those taps.
     */
    public String isOffline;

    private static final String TAG = "BreadCrumbsAdapter";

    /**
     * Only stores the arguments. Note that chapterNumber comes before chapterName here, and
     * BreadCrumsFragment passes them in that same order.
     */
    public BreadCrumbsAdapter(Context context,JSONArray jsonArray,String check,String fav,String chapterNumber, String chapterName,String chapterId,String isOffline,String subjectName,String subjectImageName, String subjectDivisionImageName,String subjectDivisionName){
        this.check = check;
        this.context = context;
        this.jsonArray = jsonArray;
        this.fav = fav;
        this.chapterName = chapterName;
        this.chapterNumber = chapterNumber;
        this.chapterId = chapterId;
        this.isOffline = isOffline;
        this.subjectName = subjectName;
        this.subjectImageName = subjectImageName;
        this.subjectDivisionImageName = subjectDivisionImageName;
        this.subjectDivisionName = subjectDivisionName;
    }

    @Override
    public BreadCrumbsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from breadcrumbs_recyclerview with attachToRoot false, because
        // RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.breadcrumbs_recyclerview, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BreadCrumbsAdapter.ViewHolder holder, final int position) {
        // Any exception while reading the item is caught below and logged, for example
        // getJSONArray on a missing "title" array. The row then keeps whatever text the recycled
        // holder last showed.
        try {
            if (check.equals("title")) {
                Log.e("content", "onBindViewHolder: " + jsonArray.optJSONObject(position).optString("title_content"));
                // With title_content equal to "0", the row shows only the HTML-rendered name and
                // hides the second line.
                if (jsonArray.optJSONObject(position).optString("title_content").equals("0")) {
                    // Html.fromHtml with a mode flag exists only from API 24 (N), so older
                    // versions use the single-argument form; the same split repeats for every text
                    // set in this method.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        holder.subjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("name"), Html.FROM_HTML_MODE_LEGACY));
                    else {
                        holder.subjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("name")));
                    }
                    holder.titleSubjectText.setVisibility(View.GONE);
                } else {

                    // With more than one nested title, the row shows just the name, and a tap
                    // drills into the title list. getJSONArray throws JSONException if "title" is
                    // absent, and the outer catch absorbs it.
                    if (jsonArray.optJSONObject(position).getJSONArray("title").length() > 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            holder.subjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("name"), Html.FROM_HTML_MODE_LEGACY));
                        else {
                            holder.subjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("name")));
                        }
                        holder.titleSubjectText.setVisibility(View.GONE);
                    } else {
                        // With exactly one nested title, the row shows the name plus that title's
                        // own "title" text. With zero nested titles, optJSONObject(0) gives null
                        // and the chained call throws, which the outer catch absorbs.
                        holder.titleSubjectText.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            holder.subjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("name"), Html.FROM_HTML_MODE_LEGACY));
                            holder.titleSubjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optJSONArray("title").optJSONObject(0).optString("title"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            holder.subjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("name")));
                            holder.titleSubjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optJSONArray("title").optJSONObject(0).optString("title")));

                        }

                    }


                }
            } else {
                // Non-title mode never uses the second text line.
                holder.titleSubjectText.setVisibility(View.GONE);

                // An item whose title is the literal "none" has its whole row button hidden, which
                // also removes its click target. The explicit VISIBLE branch is needed because
                // holders are recycled, and a holder could otherwise keep GONE from an earlier
                // "none" item.
                if (jsonArray.optJSONObject(position).optString("title").equals("none")) {
                    holder.subjectButton.setVisibility(View.GONE);
                } else
                    holder.subjectButton.setVisibility(View.VISIBLE);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    holder.subjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("title"), Html.FROM_HTML_MODE_LEGACY));
                else {
                    holder.subjectText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("title")));

                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "onBindViewHolder: "+e.getMessage() );
        }
    }

    @Override
    public int getItemCount() {
        // One row per array element. BreadCrumsFragment only builds this adapter when its array is
        // non-null, and this call relies on that.
        return jsonArray.length();
    }

    /**
     * Non-static inner class, so the click listener can read the adapter's array, mode and chapter
     * fields directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectText,titleSubjectText;
        public TextView subSubjectText;
        public RelativeLayout subjectButton;
        public RelativeLayout subSubjectButton;

        public ViewHolder(View itemView) {
            super(itemView);

            subjectText = (TextView) itemView.findViewById(R.id.subjectText);
            subjectButton = (RelativeLayout) itemView.findViewById(R.id.subjectButton);
            titleSubjectText = (TextView) itemView.findViewById(R.id.titleSubjectText);

            // The listener is set once per holder and looks up the row with getAdapterPosition at
            // click time, so it follows the holder when it is rebound to another item.
            subjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context must be an AppCompatActivity, or this cast throws. Its
                    // support FragmentManager is what BreadCrumbs.setFragmentAdapter receives to
                    // show the next level.
                    AppCompatActivity activity = (AppCompatActivity) context;
                    FragmentManager manager = activity.getSupportFragmentManager();
                    Intent intent;
                    if (check.equals("title")) {

                        // In title mode, only title_content "1" can drill down. Every other value
                        // opens ReadingActivity with the item's own tablename, key_name and id.
                        if (jsonArray.optJSONObject(getAdapterPosition()).optString("title_content").equals("1")) {

                            try {
                                // getJSONArray throws JSONException when "title" is missing or not
                                // an array. The catch below then ends the tap with no navigation
                                // and no log.
                                if (jsonArray.optJSONObject(getAdapterPosition()).getJSONArray("title").length() > 1) {
                                    BreadCrumbs.setFragmentAdapter(manager, jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("title"));
                                } else {

                                    // With a single nested title, its section flag decides the
                                    // action: "0" opens that title for reading, and any other
                                    // value drills into its section_content array.
                                    if (jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("title").optJSONObject(0).optString("section").equals("0")) {
                                        // The offline and online intents differ only in where the
                                        // chapter details come from and in favCheck, which only
                                        // the online intent carries.
                                        if (isOffline.equalsIgnoreCase("true")) {
                                            intent = new Intent(context, ReadingActivity.class);
                                            // The whole current level is passed as a JSON string,
                                            // not just the tapped item.
                                            intent.putExtra("chapterContentJson", jsonArray.toString());
                                            // Here table_name, key_name and id come from the
                                            // single nested title entry, not from the tapped item
                                            // itself.
                                            intent.putExtra("tableName", jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("title").optJSONObject(0).optString("table_name"));
                                            intent.putExtra("keyName", jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("title").optJSONObject(0).optString("key_name"));
                                            intent.putExtra("id", jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("title").optJSONObject(0).optString("id"));
                                            intent.putExtra("chapterId", BreadCrumbs.chapterId);
                                            intent.putExtra("chapterName", BreadCrumbs.chapterName);
                                            intent.putExtra("chapterNumber", BreadCrumbs.chapterNumber);
                                            intent.putExtra("isOffline", isOffline);
                                            intent.putExtra("subjectName", subjectName);
                                            intent.putExtra("subjectImageName", subjectImageName);
                                            intent.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                                            intent.putExtra("subjectDivisionName", subjectDivisionName);
                                            context.startActivity(intent);
                                        } else {
                                            intent = new Intent(context, ReadingActivity.class);
                                            intent.putExtra("chapterContentJson", jsonArray.toString());
                                            intent.putExtra("tableName", jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("title").optJSONObject(0).optString("table_name"));
                                            intent.putExtra("keyName", jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("title").optJSONObject(0).optString("key_name"));
                                            intent.putExtra("id", jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("title").optJSONObject(0).optString("id"));
                                            intent.putExtra("chapterId", chapterId);
                                            intent.putExtra("favCheck", fav);
                                            intent.putExtra("chapterName", chapterName);
                                            intent.putExtra("chapterNumber", chapterNumber);
                                            intent.putExtra("isOffline", isOffline);
                                            intent.putExtra("subjectName", subjectName);
                                            intent.putExtra("subjectImageName", subjectImageName);
                                            intent.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                                            intent.putExtra("subjectDivisionName", subjectDivisionName);
                                            context.startActivity(intent);
                                        }

                                    } else {
                                        BreadCrumbs.setFragmentAdapter(manager, jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("title").optJSONObject(0).optJSONArray("section_content"));


                                    }
                                }

                            } catch (JSONException e) {

                            }


                        } else {
                            // This branch reads the table name from the "tablename" key. The
                            // nested-title branch and non-title mode read "table_name" instead; in
                            // every branch the value goes into the tableName extra.
                            Log.e("Adapter", "TableName: " + jsonArray.optJSONObject(getAdapterPosition()).optString("tablename"));
                            if (isOffline.equalsIgnoreCase("true")) {
                                intent = new Intent(context, ReadingActivity.class);
                                intent.putExtra("chapterContentJson", jsonArray.toString());
                                intent.putExtra("tableName", jsonArray.optJSONObject(getAdapterPosition()).optString("tablename"));
                                intent.putExtra("keyName", jsonArray.optJSONObject(getAdapterPosition()).optString("key_name"));
                                intent.putExtra("id", jsonArray.optJSONObject(getAdapterPosition()).optString("id"));
                                intent.putExtra("chapterId", BreadCrumbs.chapterId);
                                intent.putExtra("chapterName", BreadCrumbs.chapterName);
                                intent.putExtra("chapterNumber", BreadCrumbs.chapterNumber);
                                intent.putExtra("isOffline", isOffline);
                                intent.putExtra("subjectName", subjectName);
                                intent.putExtra("subjectImageName", subjectImageName);
                                intent.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                                intent.putExtra("subjectDivisionName", subjectDivisionName);
                                context.startActivity(intent);
                            } else {
                                intent = new Intent(context, ReadingActivity.class);
                                intent.putExtra("chapterContentJson", jsonArray.toString());
                                intent.putExtra("tableName", jsonArray.optJSONObject(getAdapterPosition()).optString("tablename"));
                                intent.putExtra("keyName", jsonArray.optJSONObject(getAdapterPosition()).optString("key_name"));
                                intent.putExtra("id", jsonArray.optJSONObject(getAdapterPosition()).optString("id"));
                                intent.putExtra("chapterId", chapterId);
                                intent.putExtra("favCheck", fav);
                                intent.putExtra("chapterName", chapterName);
                                intent.putExtra("chapterNumber", chapterNumber);
                                intent.putExtra("isOffline", isOffline);
                                intent.putExtra("subjectName", subjectName);
                                intent.putExtra("subjectImageName", subjectImageName);
                                intent.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                                intent.putExtra("subjectDivisionName", subjectDivisionName);
                                context.startActivity(intent);
                            }

                        }

                    } else {
                        // In non-title mode, section "1" drills into the item's section_content.
                        // Any other value opens the item itself in ReadingActivity.
                        if (jsonArray.optJSONObject(getAdapterPosition()).optString("section").equals("1")) {

                            BreadCrumbs.setFragmentAdapter(manager, jsonArray.optJSONObject(getAdapterPosition()).optJSONArray("section_content"));

                        } else {
                            if (isOffline.equalsIgnoreCase("true")) {
                                intent = new Intent(context, ReadingActivity.class);
                                intent.putExtra("chapterContentJson", jsonArray.toString());
                                // The item's own table_name, key_name and id identify what
                                // ReadingActivity should load.
                                intent.putExtra("tableName", jsonArray.optJSONObject(getAdapterPosition()).optString("table_name"));
                                intent.putExtra("keyName", jsonArray.optJSONObject(getAdapterPosition()).optString("key_name"));
                                intent.putExtra("id", jsonArray.optJSONObject(getAdapterPosition()).optString("id"));
                                intent.putExtra("chapterId", BreadCrumbs.chapterId);
                                intent.putExtra("chapterName", BreadCrumbs.chapterName);
                                intent.putExtra("chapterNumber", BreadCrumbs.chapterNumber);
                                intent.putExtra("isOffline", isOffline);
                                intent.putExtra("subjectName", subjectName);
                                intent.putExtra("subjectImageName", subjectImageName);
                                intent.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                                intent.putExtra("subjectDivisionName", subjectDivisionName);
                                context.startActivity(intent);
                            } else {
                                intent = new Intent(context, ReadingActivity.class);
                                intent.putExtra("chapterContentJson", jsonArray.toString());
                                intent.putExtra("tableName", jsonArray.optJSONObject(getAdapterPosition()).optString("table_name"));
                                intent.putExtra("keyName", jsonArray.optJSONObject(getAdapterPosition()).optString("key_name"));
                                intent.putExtra("id", jsonArray.optJSONObject(getAdapterPosition()).optString("id"));
                                intent.putExtra("chapterId", chapterId);
                                intent.putExtra("favCheck", fav);
                                intent.putExtra("chapterName", chapterName);
                                intent.putExtra("chapterNumber", chapterNumber);
                                intent.putExtra("isOffline", isOffline);
                                intent.putExtra("subjectName", subjectName);
                                intent.putExtra("subjectImageName", subjectImageName);
                                intent.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                                intent.putExtra("subjectDivisionName", subjectDivisionName);
                                context.startActivity(intent);
                            }

                        }
                    }

                }
            });


        }

    }
}
