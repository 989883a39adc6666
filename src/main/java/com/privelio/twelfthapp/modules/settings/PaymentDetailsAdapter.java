/*
 * Shows a list of payment records, one JSONObject per row, and lets the user download a PDF
 * invoice for any row. onBindViewHolder copies each record's fields into the row views and
 * reformats created_at into a date and a local 12-hour time through convertDateFormat and
 * convertTimeFormat. Tapping a row's download button posts that record's id to the invoice
 * endpoint through getInvoiceVolleyResponse. The pdf URL from a successful reply goes to
 * taskBegin, which queues the file with the system DownloadManager. Rows are read from jsonArray
 * by position, so the array and the adapter's view of it must stay in step.
 */
package com.privelio.twelfthapp.modules.settings;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentDetailsAdapter extends RecyclerView.Adapter<PaymentDetailsAdapter.ViewHolder> {
    private static final String TAG = PaymentDetailsAdapter.class.getSimpleName();
    public Context context;
    /**
     * Backing data: the row count is its length, and position n shows the object at index n.
     */
    public JSONArray jsonArray;
    /**
     * Set in taskBegin; lastDownload keeps the id returned by enqueue and stays -1 until the first
     * download is queued.
     */
    private DownloadManager mgr = null;
    private long lastDownload = -1L;
    public PaymentDetailsAdapter(Context context, JSONArray jsonArray){
        this.context = context;
        this.jsonArray = jsonArray;
    }

    /**
     * Holds one row's views. The download listener is attached once, when the holder is created
     * rather than on each bind, so it has to look up the record when the button is tapped.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectName;
        public TextView orderId;
        public Button downloadButton;
        public TextView status;
        public TextView transactionDate;
        public TextView transactionTime;
        public TextView transactionAmount;

        public ViewHolder(View view) {
            super(view);
            orderId = view.findViewById(R.id.orderId);
            subjectName = view.findViewById(R.id.subjectNameText);
            downloadButton = view.findViewById(R.id.downloadInvoice);
            status = view.findViewById(R.id.status);
            transactionDate = view.findViewById(R.id.transactionDate);
            transactionTime = view.findViewById(R.id.transactionTime);
            transactionAmount = view.findViewById(R.id.transactionAmount);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so a recycled holder sends the id
                    // of the record it shows now, not the one it first showed.
                    getInvoiceVolleyResponse(jsonArray.optJSONObject(getAdapterPosition()).optString("id"));
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout params of the XML root apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.paymentdetails_recyclerview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.subjectName.setText(jsonArray.optJSONObject(position).optString("subject_name"));
        holder.orderId.setText(jsonArray.optJSONObject(position).optString("trans_id"));
        holder.status.setText(jsonArray.optJSONObject(position).optString("payment_status"));
        // created_at is expected as a yyyy-MM-dd date followed by an HH:mm:ss time. The date part
        // is reformatted here, and the last eight characters are taken as the time. A value ending
        // in 14:30:00 shows as 08:00 PM on a device at UTC+05:30.
        holder.transactionDate.setText(convertDateFormat(jsonArray.optJSONObject(position).optString("created_at")));
        String date = jsonArray.optJSONObject(position).optString("created_at");
        String time = date.substring(date.length() - 8);
        holder.transactionTime.setText(convertTimeFormat(time));
        // The amount text is shown exactly as returned, after a rupee sign.
        holder.transactionAmount.setText("₹ " + jsonArray.optJSONObject(position).optString("amount"));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * Posts the record id, with the stored access token as the authorization header. A loader
     * dialog stays up until one of the callbacks dismisses it.
     */
    private void getInvoiceVolleyResponse(String id){
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // Only an error field equal to "true" counts as failure and shows error_message.
                // Any other value, including a missing field, is treated as success, and its pdf
                // URL is downloaded.
                if(response.optString("error").equals("true")){
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                } else{
                    taskBegin(response.optString("pdf"));
                } 
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                // A network failure only closes the loader; no message reaches the user.
                loaderDialog.dismiss();

            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback,context);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postUserInvoice,params,headers);
    }

    /**
     * Hands the URL to DownloadManager and returns straight after enqueueing, since the system
     * does the transfer. The download may use Wi-Fi or mobile data, including while roaming. It
     * writes a fixed file name in the public Downloads directory, and its notification stays
     * visible after completion.
     */
    private void taskBegin(String urlString){
        Uri uri = Uri.parse(urlString);
        mgr= (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        File root= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Makes sure the public Downloads directory exists before DownloadManager is told to write
        // into it; it changes nothing if the directory is already there.
        root.mkdirs();
        lastDownload=
                mgr.enqueue(new DownloadManager.Request(uri)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                                DownloadManager.Request.NETWORK_MOBILE)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedOverRoaming(true)
                        .setTitle("Sura's Invoice")
                        .setDescription("Downloading invoice")
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"Sura Invoice.pdf"));
        Toast.makeText(context, "Downloading Invoice", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the COLUMN_STATUS of a DownloadManager query row to a message. The cursor must already
     * sit on a row, and any status code not listed falls to the default text.
     */
    private String statusMessage(Cursor c) {
        String msg;
        switch(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)))
        {
            case DownloadManager.STATUS_FAILED:
                msg="Download failed!";
                break;
            case DownloadManager.STATUS_PAUSED:
                msg="Download paused!";
                break;
            case DownloadManager.STATUS_PENDING:
                msg="Download pending!";
                break;
            case DownloadManager.STATUS_RUNNING:
                msg="Download in progress!";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                msg="Download complete!";
                break;
            default:
                msg="Download is nowhere in sight";
                break;
        }
        return(msg);
    }

    /**
     * Parses only the leading yyyy-MM-dd of dateVal, ignoring any text after it such as a time,
     * and writes it as dd-MMM-yyyy with the short month name in the default locale. Returns null
     * if the start does not parse.
     */
    public String convertDateFormat(String dateVal){
        Log.e(TAG, "convertDateFormat: "+dateVal );
        SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outgoingFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String date = null;
        try {
            date = outgoingFormat.format(incomingFormat.parse(dateVal));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Treats timeValue as a UTC HH:mm:ss time and returns it as device-local 12-hour time. For
     * example, 14:30:00 at UTC+05:30 becomes 20:00:00, then 08:00 PM.
     */
    public String convertTimeFormat(String timeValue){
        SimpleDateFormat gmtFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        gmtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date gmt = null;
        try {
            gmt = gmtFormat.parse(timeValue);
        } catch (ParseException e) {
        }
        // Re-format the UTC time in the device's time zone
        gmtFormat.setTimeZone(TimeZone.getDefault());
        String localDate = gmtFormat.format(gmt);

        // The local HH:mm:ss string is parsed with HH:mm, which stops after the minutes, so
        // seconds are dropped. hh:mm a then writes a two-digit hour and the AM/PM marker of the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");
        Date dt = null;
        try {
            dt = sdf.parse(localDate);
        } catch (ParseException e) {
        }
        return sdfs.format(dt);
    }

}
