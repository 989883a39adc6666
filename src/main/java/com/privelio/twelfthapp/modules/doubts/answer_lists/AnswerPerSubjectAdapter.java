/*
 * Shows the answers held in one JSONArray as RecyclerView rows, each with the answer text, like
 * and dislike counts, the answer date and author type, and buttons for attached images or PDFs.
 * onBindViewHolder reads every value from jsonArray each time a row is bound, so that array is the
 * only place row state lives. The ViewHolder's click listeners either open AnswersImageViewer with
 * a row's raw "images" or "pdf" string, or toggle a like or dislike. A toggle edits the row's JSON
 * object in place, calls notifyDataSetChanged to redraw, and then posts the change through
 * likeAndDislikeResponse. The server reply only dismisses the loader and, when it carries an error
 * flag, shows a toast.
 */
package com.privelio.twelfthapp.modules.doubts.answer_lists;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerPerSubjectAdapter  extends RecyclerView.Adapter<AnswerPerSubjectAdapter.ViewHolder> {

    private static final String TAG = AnswerPerSubjectAdapter.class.getSimpleName();
    /**
     * The Context is used to start the viewer activity, show the loader dialog and build the
     * Volley request, not only for inflating rows.
     */
    public Context context;
    /**
     * Shared by binding and the click listeners: the listeners write "ups", "downs" and their
     * counts straight into these objects, and the next bind shows the new values.
     */
    public JSONArray jsonArray;

    public AnswerPerSubjectAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.answerpersubject_recyclerview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the first row shows the answer label. The else branch is needed because a recycled
        // view may come from row 0. INVISIBLE rather than GONE keeps the label's space, so the
        // rows line up.
        if (position == 0) {
            holder.answerLabel.setVisibility(View.VISIBLE);
        } else {
            holder.answerLabel.setVisibility(View.INVISIBLE);
        }
        holder.answerText.setText(jsonArray.optJSONObject(position).optString("answer"));
        // The counts are shown as the raw strings from the JSON, so "ups_count" of "3" becomes
        // "Usefull (3)".
        holder.usefullText.setText("Usefull (" + jsonArray.optJSONObject(position).optString("ups_count") + ")");
        holder.unUsefulText.setText("Not Usefull (" + jsonArray.optJSONObject(position).optString("downs_count") + ")");

        // substring(0, 11) expects the "dd-MMM-yyyy" form, whose 11 characters (for example
        // "05-Mar-2019") fill the whole string. If the date can't be parsed, convertDateFormat
        // returns null and no date is shown.
        String answeredOn = convertDateFormat(jsonArray.optJSONObject(position).optString("created_at"));
        holder.answeredOnText.setText("Answered on : " + (answeredOn == null ? "" : answeredOn.substring(0, 11)));
        holder.answeredByText.setText("Answered by : " + jsonArray.optJSONObject(position).optString("type"));
        // Only the exact string "0" counts as not liked. Any other value shows the filled icon,
        // including a missing key, because optString then returns "".
        if(jsonArray.optJSONObject(position).optString("ups").equals("0"))
        {
            holder.useFullImage.setImageResource(R.drawable.like_unfilled);
        }
        else
        {
            holder.useFullImage.setImageResource(R.drawable.like_filled);
        }
        if(jsonArray.optJSONObject(position).optString("downs").equalsIgnoreCase("0"))
        {
            holder.notUseFullImage.setImageResource(R.drawable.dislike_unfilled);
        }
        else
        {
            holder.notUseFullImage.setImageResource(R.drawable.dislike_filled);
        }
        String images = jsonArray.optJSONObject(position).optString("images");
        String pdf = jsonArray.optJSONObject(position).optString("pdf");
        // Both fields must hold JSON array text. A field that fails to parse hides its button, so
        // a recycled row never keeps the visibility it had before.
        try {

            JSONArray imageArray = new JSONArray(images);
            // An empty array such as "[]" parses but has length 0, so the button is hidden just as
            // for text that fails to parse.
            if (imageArray.length() == 0) {
                holder.viewImageButton.setVisibility(View.GONE);
            } else {
                holder.viewImageButton.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            holder.viewImageButton.setVisibility(View.GONE);
        }
        try {

            JSONArray pdfArray =new JSONArray(pdf);
            if(pdfArray.length() == 0){
                holder.viewPdfButton.setVisibility(View.GONE);
            } else {
                holder.viewPdfButton.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            holder.viewPdfButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * ViewHolder is a non-static inner class, so its listeners can reach the adapter's context,
     * jsonArray and likeAndDislikeResponse.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView answerText, unUsefulText, usefullText, answerLabel;
        public LinearLayout useFullLayout, unusefullLayout;
        public ImageView useFullImage, notUseFullImage;
        public TextView answeredOnText, answeredByText;
        public RelativeLayout viewImageButton, viewPdfButton;

        public ViewHolder(View view) {
            super(view);
            answerText = (TextView) view.findViewById(R.id.answerText);
            unUsefulText = (TextView) view.findViewById(R.id.unUsefulText);
            usefullText = (TextView) view.findViewById(R.id.usefullText);
            answerLabel = (TextView) view.findViewById(R.id.answerLabel);
            useFullLayout = (LinearLayout) view.findViewById(R.id.useFullLayout);
            unusefullLayout = (LinearLayout) view.findViewById(R.id.unusefullLayout);
            useFullImage = (ImageView) view.findViewById(R.id.useFullImage);
            notUseFullImage = (ImageView) view.findViewById(R.id.notUseFullImage);
            answeredOnText = (TextView) view.findViewById(R.id.answeredOnText);
            answeredByText = (TextView) view.findViewById(R.id.answeredByText);
            viewImageButton = (RelativeLayout) view.findViewById(R.id.viewImageButton);
            viewPdfButton = (RelativeLayout) view.findViewById(R.id.viewPdfButton);

            viewImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not when the row is bound, so
                    // the click uses whichever answer the view shows at that moment.
                    int pos = getAdapterPosition();
                    Intent in = new Intent(context, AnswersImageViewer.class);
                    in.putExtra("from", "image");
                    // The raw JSON text is passed on rather than the parsed array, and
                    // AnswersImageViewer parses it again.
                    in.putExtra("imageObject", jsonArray.optJSONObject(pos).optString("images"));
                    context.startActivity(in);
                }
            });


            viewPdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    Intent in = new Intent(context, AnswersImageViewer.class);
                    in.putExtra("from", "pdf");
                    in.putExtra("pdfObject", jsonArray.optJSONObject(pos).optString("pdf"));
                    context.startActivity(in);

                }
            });

            // A like can only be toggled while the answer is not disliked
            useFullLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three cases: with "downs" not "0" nothing happens; with "ups" equal to "1"
                    // the like is removed; any other "ups" value adds one. Example: ups "1" and
                    // ups_count "4" become ups "0" and ups_count "3", and then "ups"/"remove" is
                    // posted for the row's "id".
                    int position = getAdapterPosition();
                    if (jsonArray.optJSONObject(getAdapterPosition()).optString("downs").equals("0")) {

                        if (jsonArray.optJSONObject(getAdapterPosition()).optString("ups").equals("1")) {
                            try {
                                jsonArray.optJSONObject(position).put("ups", "0");
                                // ups_count must be an integer string; if it is not, parseInt
                                // throws and the count is left as it is.
                                int sub = Integer.parseInt(jsonArray.optJSONObject(position).optString("ups_count"));
                                jsonArray.optJSONObject(position).put("ups_count", String.valueOf(sub - 1));
                            } catch (JSONException | NumberFormatException e) {
                            }
                            Log.e(TAG, "onClick: " + jsonArray);
                            // Rebinding every row makes the icon and count show the change before
                            // any server reply arrives.
                            notifyDataSetChanged();
                            likeAndDislikeResponse(jsonArray.optJSONObject(position).optString("id"), "ups", "remove");
                        } else {
                            try {
                                jsonArray.optJSONObject(position).put("ups", "1");
                                int add = Integer.parseInt(jsonArray.optJSONObject(position).optString("ups_count"));
                                jsonArray.optJSONObject(position).put("ups_count", String.valueOf(add + 1));
                            } catch (JSONException | NumberFormatException e) {
                            }
                            Log.e(TAG, "onClick: " + jsonArray);
                            notifyDataSetChanged();
                            likeAndDislikeResponse(jsonArray.optJSONObject(position).optString("id"), "ups", "add");

                        }
                    }
                }
            });

            // A dislike can only be toggled while the answer is not liked
            unusefullLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirrors the like listener with "downs" and "downs_count", and only acts
                    // while "ups" is exactly "0". Example: downs "0" and downs_count "2" become
                    // downs "1" and downs_count "3", and then "downs"/"add" is posted.
                    int position = getAdapterPosition();
                    if (jsonArray.optJSONObject(getAdapterPosition()).optString("ups").equals("0")) {
                        if (jsonArray.optJSONObject(getAdapterPosition()).optString("downs").equals("1")) {
                            try {
                                jsonArray.optJSONObject(position).put("downs", "0");
                                int sub = Integer.parseInt(jsonArray.optJSONObject(position).optString("downs_count"));
                                jsonArray.optJSONObject(position).put("downs_count", String.valueOf(sub - 1));
                            } catch (JSONException | NumberFormatException e) {
                            }
                            Log.e(TAG, "onClick: " + jsonArray);
                            // Here the request is sent before notifyDataSetChanged. Both run on
                            // the same click, so the screen ends up the same as in the other
                            // branches.
                            likeAndDislikeResponse(jsonArray.optJSONObject(position).optString("id"), "downs", "remove");
                            notifyDataSetChanged();
                        } else {
                            try {
                                jsonArray.optJSONObject(position).put("downs", "1");
                                int add = Integer.parseInt(jsonArray.optJSONObject(position).optString("downs_count"));
                                jsonArray.optJSONObject(position).put("downs_count", String.valueOf(add + 1));
                            } catch (JSONException | NumberFormatException e) {
                            }
                            Log.e(TAG, "onClick: " + jsonArray);
                            notifyDataSetChanged();
                            likeAndDislikeResponse(jsonArray.optJSONObject(position).optString("id"), "downs", "add");

                        }
                    }
                }
            });

        }
    }


    /**
     * Shows a loader dialog, then posts answer_id, action ("add" or "remove") and ups_down ("ups"
     * or "downs"), with the stored access token as the authorization header. Both the JSON success
     * callback and the error callback dismiss the loader, so the dialog stays up until one of them
     * runs.
     */
    private void likeAndDislikeResponse(String answer_id, String ups_down, String action) {
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // The server marks a failure with an "error" field whose string value is "true".
                // Only then is its "error_message" shown.
                if (response.optString("error").equals("true")) {
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {

            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();

            }
        };

        VolleyService volley = new VolleyService(mResultCallback, context);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", sharedHelperModel.getAccessToken());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("answer_id", answer_id);
        params.put("action", action);
        params.put("ups_down", ups_down);
        volley.postDataVolley("POSTCALL", UrlHelper.postLikeDislike, params, headers);
    }


    /**
     * Parses a date that starts with yyyy-MM-dd and writes it as dd-MMM-yyyy.
     * DateFormat.parse(String) reads from the start and ignores any text after the date, so
     * "2019-03-05 10:20:00" gives "05-Mar-2019". Text that does not begin with such a date,
     * including "", throws ParseException, and the method returns null.
     */
    public String convertDateFormat(String inputDate) {
        Log.e(TAG, "convertDateFormat: " + inputDate);
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd-MMM-yyyy";

        // Both formats use English, so the month name has three letters whatever the device's
        // locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        Date date = null;
        String formattedDate = null;

        try {
            date = inputFormat.parse(inputDate);
            formattedDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }


}
