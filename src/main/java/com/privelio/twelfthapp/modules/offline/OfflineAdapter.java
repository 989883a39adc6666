/*
 * Lists saved chapters from a JSON array, one row per object, showing each one's subject division
 * and chapter name as HTML-rendered text. A tap on the open area starts BreadCrumbs. In offline
 * mode it first reads the chapter file at "file_location" into a string and sends that along;
 * otherwise it sends the chapter id, name and number for that screen to use. The delete area opens
 * a confirmation dialog that empties the chapter's folder, removes its database row and reloads
 * the whole list from the database.
 */
package com.privelio.twelfthapp.modules.offline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.twelfthapp.utils.Database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class OfflineAdapter extends RecyclerView.Adapter<OfflineAdapter.ViewHolder> {
    private static final String TAG = OfflineAdapter.class.getSimpleName();
    public Context context;
    public JSONArray jsonArray;
    /**
     * Unboxed on every tap, so it must not be null; it decides which extras BreadCrumbs receives
     * for every row.
     */
    public Boolean isOffline;
    /**
     * Set when a ViewHolder is built, and each holder replaces it with a new Database on the same
     * context; showDeleteDialog is only reached from a holder's click, so it is set by then.
     */
    private Database mHelper;

    public OfflineAdapter(Context context, JSONArray jsonArray, Boolean isOffline) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.isOffline = isOffline;
    }

    @Override
    public OfflineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favourite_recyclerview, parent, false);
        return new OfflineAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OfflineAdapter.ViewHolder holder, int position) {
        // On Android N and later the flag form of fromHtml is used; both branches render the same
        // two keys, so a change to one branch must be made in the other too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each array element must be a JSONObject, or optJSONObject returns null and this line
            // throws; a missing key gives an empty string and a blank text view.
            holder.subjectNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("subject_division_name"), Html.FROM_HTML_MODE_LEGACY));
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapter_name"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.subjectNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("subject_division_name")));
            holder.chapterNameText.setText(Html.fromHtml(jsonArray.optJSONObject(position).optString("chapter_name")));
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectNameText, chapterNameText;
        public RelativeLayout chapterFavButton, deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);

            mHelper = new Database(context);
            subjectNameText = (TextView) itemView.findViewById(R.id.subjectNameText);
            chapterNameText = (TextView) itemView.findViewById(R.id.chapterNameText);
            deleteButton = (RelativeLayout) itemView.findViewById(R.id.deleteButton);
            chapterFavButton = (RelativeLayout) itemView.findViewById(R.id.chapterFavButton);
            chapterFavButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOffline) {
                        // The text is read before the try, so a read failure is not caught below;
                        // readFromFile already turns a missing or unreadable file into an empty
                        // string, which BreadCrumbs then receives as offlineArray.
                        String offlineText = readFromFile(jsonArray.optJSONObject(getAdapterPosition()).optString("file_location"));
                        try {
                            Log.e(TAG, "onClick: " + offlineText);
                            Intent intent = new Intent(context, BreadCrumbs.class);
                            intent.putExtra("offlineArray", offlineText);
                            // isOffline travels as the string "true" or "false", not as a boolean
                            // extra; the offline path sends no chapterNumber.
                            intent.putExtra("isOffline", "true");

                            intent.putExtra("chapterId", jsonArray.optJSONObject(getAdapterPosition()).optString("chapter_id"));
                            intent.putExtra("chapterName", jsonArray.optJSONObject(getAdapterPosition()).optString("chapter_name"));
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else {
                        Intent intent = new Intent(context, BreadCrumbs.class);
                        intent.putExtra("chapterId", jsonArray.optJSONObject(getAdapterPosition()).optString("chapter_id"));
                        intent.putExtra("chapterName", jsonArray.optJSONObject(getAdapterPosition()).optString("chapter_name"));
                        intent.putExtra("chapterNumber", jsonArray.optJSONObject(getAdapterPosition()).optString("chapter_number"));
                        intent.putExtra("isOffline", "false");
                        context.startActivity(intent);
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's "file_location" and "id" are captured at tap time, so the dialog
                    // acts on this row even if the list changes before the user confirms.
                    showDeleteDialog(jsonArray.optJSONObject(getAdapterPosition()).optString("file_location"),
                            jsonArray.optJSONObject(getAdapterPosition()).optString("id"));
                }
            });
        }
    }

    /**
     * Builds a titleless, full-width, centred dialog that only its own two buttons can close; back
     * presses and outside touches are ignored.
     */
    private void showDeleteDialog(final String fileLocation, final String id) {
        final Dialog deleteDialog = new Dialog(context);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_offline_dialog);
        deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        deleteDialog.getWindow().setGravity(Gravity.CENTER);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setCancelable(false);
        deleteDialog.show();
        Button confirmButton = (Button) deleteDialog.findViewById(R.id.confirmButton);
        Button cancelButton = (Button) deleteDialog.findViewById(R.id.cancelButton);
        // replaceAll takes a regex, so the "." matches any character; for example
        // "/data/ch7/chapterContent.json" becomes "/data/ch7", the folder that holds the chapter
        // file.
        final String location = fileLocation.replaceAll("/chapterContent.json", "");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                File directory = new File(location);
                // Only plain files directly inside the folder are deleted; the folder itself
                // stays. The database row is deleted even when the folder is already gone.
                if (directory.isDirectory()) {
                    String[] files = directory.list();
                    Log.e(TAG, "onClick: " + files.length);
                    for (int i = 0; i < files.length; i++) {
                        new File(directory, files[i]).delete();
                    }
                } else {
                    Log.e(TAG, "onClick: ");
                }
                // deleteTitle reports success as a boolean; on failure the list is left unchanged,
                // though the files above have already been removed by then.
                if (mHelper.deleteTitle(id)) {
                    // The list is replaced with everything selectFromDatabase returns, rather than
                    // just dropping this row, so the rows shown match the database;
                    // notifyDataSetChanged then rebinds every row.
                    jsonArray = mHelper.selectFromDatabase();
                    notifyDataSetChanged();
                    Toast.makeText(context, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }


    /**
     * Reads the whole file line by line and joins the lines with no separator, so the lines "[{"
     * and "}]" give "[{}]". Returns an empty string if the file is missing or cannot be read;
     * errors are only logged.
     */
    private String readFromFile(String pathFileName) {
        String ret = "";
        try {
            InputStream inputStream = new FileInputStream(new File(pathFileName));
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return ret;
    }
}
