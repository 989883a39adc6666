/*
 * Binds a JSON array of answer attachments to a list in which the whole list is shown in one mode
 * chosen by the type string. In image mode each row shows the file name and loads the "image" URL
 * with Glide. In pdf mode each row shows the file name of the "pdf" URL, and tapping it opens
 * PdfViewer with that link. File names come from getFileNameFromUrl.
 */
package com.privelio.twelfthapp.modules.doubts.answer_lists;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.pdf_files.PdfViewer;

import org.json.JSONArray;

public class ImageViewAdapter extends RecyclerView.Adapter<ImageViewAdapter.ViewHolder> {
    public Context context;
    public JSONArray jsonArray;
    public String type="";
    public ImageViewAdapter(Context context, JSONArray jsonArray,String type) {
        this.context = context;
        this.jsonArray = jsonArray;
          this.type=type;
    }
    @Override
    public ImageViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_viewer_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Both layouts have their visibility set on every bind because rows are recycled; a type
        // other than "image" or "pdf", in any case, leaves them as inflated.
        if(type.equalsIgnoreCase("image"))
        {
            holder.imageViewerlayout.setVisibility(View.VISIBLE);
            holder.pdfLayout.setVisibility(View.GONE);
            holder.imageText.setText(getFileNameFromUrl(jsonArray.optJSONObject(position).optString("image")));
            Glide.with(context).load(jsonArray.optJSONObject(position).optString("image")).into(holder.answerImage);
        }
        else if(type.equalsIgnoreCase("pdf"))
        {
            holder.imageViewerlayout.setVisibility(View.GONE);
            holder.pdfLayout.setVisibility(View.VISIBLE);
            holder.pdfText.setText(getFileNameFromUrl(jsonArray.optJSONObject(position).optString("pdf")));
        }


    }

    @Override
    public int getItemCount() {

        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView answerImage;
        public LinearLayout imageViewerlayout,pdfLayout;
        public CardView pdfButton;
        private TextView imageText,pdfText;
        public ViewHolder(View itemView) {
            super(itemView);
            answerImage = itemView.findViewById(R.id.answerImage);
            imageViewerlayout = itemView.findViewById(R.id.imageViewerlayout);
            pdfLayout=itemView.findViewById(R.id.pdfLayout);
            pdfButton=itemView.findViewById(R.id.pdfButton);
            imageText=itemView.findViewById(R.id.imageText);
            pdfText=itemView.findViewById(R.id.pdfText);

            answerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            pdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, PdfViewer.class);
                    // The position is read at click time through getAdapterPosition, so the link
                    // matches the row's current place in the list rather than the one it had when
                    // bound.
                    i.putExtra("link", jsonArray.optJSONObject(getAdapterPosition()).optString("pdf"));
                    i.putExtra("id", "");
                    context.startActivity(i);
                }
            });

        }


    }

    // Last path segment of the URL, without query string or fragment
    public static String getFileNameFromUrl(String url) {
        // The limit of 2 keeps only the part before the first ? or #, and the text after the last
        // slash is returned. For "dir/sub/a.pdf?x=1#top" the path is "dir/sub/a.pdf" and the
        // result is "a.pdf". With no slash, lastIndexOf gives -1, so substring(0) returns the
        // whole path.
        String path = url.split("[?#]", 2)[0];
        return path.substring(path.lastIndexOf('/') + 1);

    }


}
