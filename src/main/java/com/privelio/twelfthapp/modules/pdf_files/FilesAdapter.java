/*
 * Shows a list of documents, one card per JSON object, with each item's title, subtitle and
 * summary rendered from HTML. Each card gets a background colour taken in turn from the
 * calendarColors resource. Tapping a card opens PdfViewer with that item's "link" and "id". A
 * running colour counter is kept across binds, so colours follow the order of bind calls rather
 * than list position.
 */
package com.privelio.twelfthapp.modules.pdf_files;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;

import org.json.JSONArray;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {
    public Context context;
    public JSONArray jsonArray;
    // index of the next card colour, cycling through the first four
    public int colorIndex = 0;

    public FilesAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.files_recyclerview, parent, false);
        return new FilesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FilesAdapter.ViewHolder holder, int position) {
        // Read from resources on every bind; only the first four entries are ever used.
        int[] colorArray = context.getResources().getIntArray(R.array.calendarColors);
        // colorIndex counts bind calls, not positions, so a card's colour depends on bind order. A
        // recycled row that scrolls back may get a different colour. calendarColors needs at least
        // four entries for colorArray[colorIndex] to stay in range.
        if (colorIndex == 4) {
            colorIndex = 0;
        }
        holder.colorCard.setBackgroundColor(colorArray[colorIndex]);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Keys map to views with unrelated names: "title" goes to subjectNameText, "subtitle"
            // to descriptionText and "summary" to chapterNameText. Each element must be a
            // JSONObject, or this line throws.
            holder.subjectNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("title"), Html.FROM_HTML_MODE_LEGACY));
            holder.descriptionText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("subtitle"), Html.FROM_HTML_MODE_LEGACY));
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("summary"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.subjectNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("title")));
            holder.descriptionText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("subtitle")));
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("summary")));
        }
        // Advanced after use, so bind calls one to five get colours 0, 1, 2, 3 and 0: the fifth
        // call finds 4 and resets the counter before indexing.
        colorIndex++;
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectNameText, chapterNameText, descriptionText;
        public RelativeLayout colorCard;

        public ViewHolder(View itemView) {
            super(itemView);
            colorCard = (RelativeLayout) itemView.findViewById(R.id.colorCard);
            subjectNameText = (TextView) itemView.findViewById(R.id.subjectNameText);
            chapterNameText = (TextView) itemView.findViewById(R.id.chapterNameText);
            descriptionText = (TextView) itemView.findViewById(R.id.descriptionText);
            colorCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the item passed to PdfViewer matches
                    // the row currently shown.
                    Intent intent = new Intent(context, PdfViewer.class);
                    intent.putExtra("link", jsonArray.optJSONObject(getAdapterPosition()).optString("link"));
                    intent.putExtra("id", jsonArray.optJSONObject(getAdapterPosition()).optString("id"));
                    context.startActivity(intent);
                }
            });
        }
    }
}
