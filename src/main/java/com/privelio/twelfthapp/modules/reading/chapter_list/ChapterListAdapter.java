/*
 * Lists the chapters of one subject division and handles unlocking them, either by spending keys
 * or by paying through the Paytm SDK. Tapping an unlocked row opens BreadCrumbs. Tapping a locked
 * row first posts a key unlock and, if the server reports no keys, walks through the buy, offer
 * and chapter-selection dialogs. A purchase runs in a fixed order: generateCheckSum, then
 * verifyCheckSum, then payTmPayment, then one of the SDK callbacks, then volleyAcknowledgement,
 * and on success volleyResponse reloads the list. The order id, customer number, purchase type and
 * chosen chapter array are kept in fields because the later steps in that chain read what the
 * earlier ones set.
 */
package com.privelio.twelfthapp.modules.reading.chapter_list;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.reading.chapter_contents.BreadCrumbs;
import com.privelio.twelfthapp.modules.settings.ReferYourFriend;
import com.privelio.twelfthapp.utils.Constants;
import com.privelio.twelfthapp.utils.DatabasePayment;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.Utils;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the Paytm transaction callback, so payment results come back to this same
 * instance and can reuse the order state stored in its fields.
 */
public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ViewHolder> implements PaytmPaymentTransactionCallback {

    private static final String TAG = "ChapterListAdapter";
    public Context context;
    public JSONObject jsonObject;
    /**
     * Incremented on every bind and set back to 1 when volleyResponse replaces the chapter list.
     */
    public int bindCount = 1;
    public String subjectDivisionId = "";
    public String subjectCost = "";
    public String subjectPaymentId = "";
    public String chapterId = "";
    public String subjectId = "";
    private String subjectName = "";
    /**
     * The four dialogs are rebuilt in every ViewHolder constructor, so every row works with
     * whichever set the most recently created holder put here.
     */
    private Dialog unlockChapterDialog;
    private Dialog buySubjectDialog;
    private Dialog selectChapterDialog;
    private Dialog offerImageDialog;
    /**
     * Set by generateCheckSum for each purchase. It is then reused unchanged as ORDER_ID during
     * verification and payment, and as trans_id in the acknowledgement.
     */
    private String orderId = "";
    private String subjectImageName = "";
    private String subjectDivisionImageName = "";
    private String subjectDivisionName = "";
    /**
     * randomNum becomes the suffix of the order id, and randomNumCusId becomes the suffix of the
     * customer id; both are redrawn on every generateCheckSum call.
     */
    private int randomNum = 0;
    private int randomNumCusId = 0;
    /**
     * Purchase kind: "app", "subject" or "chapter". It decides which extra id goes into the
     * checksum, verify and acknowledgement requests, and it must already be set when the payment
     * callback arrives.
     */
    private String type = "";
    /**
     * Assigned in every ViewHolder constructor. Used by volleyAcknowledgement to store a pending
     * acknowledgement row and to delete it once the server accepts it.
     */
    private DatabasePayment dbHelper;
    /**
     * Holds one {"chapter_id": ...} object per locked chapter the user picked. It is rebuilt by
     * the selection dialog's buy button and sent as text with any "chapter" purchase.
     */
    private JSONArray chapterListArray = null;
    /**
     * The last successful subject-amount response from showOfferDialog. The app and subject unlock
     * buttons read their offer prices from it.
     */
    JSONObject responseAmount;
    RecyclerView recyclerViewChaptersList;
    RecyclerView.Adapter chapterListPaymentAdapter;
    /**
     * Static, so it can be reached through the class name. It points at the total-amount view of
     * the most recently opened selection dialog.
     */
    public static TextView totalAmount;

    /**
     * Only stores the values it is given. The jsonObject must hold a "list_chapter" array, because
     * counting, binding and click handling all read from it.
     */
    public ChapterListAdapter(Context context, JSONObject jsonObject, String subjectDivisionId, String subjectCost, String subjectPaymentId, String subjectId, String subjectName, String subjectImageName, String subjectDivisionImageName, String subjectDivisionName) {

        this.context = context;
        this.jsonObject = jsonObject;
        this.subjectDivisionId = subjectDivisionId;
        this.subjectCost = subjectCost;
        this.subjectPaymentId = subjectPaymentId;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.subjectImageName = subjectImageName;
        this.subjectDivisionImageName = subjectDivisionImageName;
        this.subjectDivisionName = subjectDivisionName;
    }

    @Override
    public ChapterListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_list_recyclerview, parent, false);
        return new ChapterListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChapterListAdapter.ViewHolder holder, int position) {
        // From Android N onward, Html.fromHtml needs a mode flag, and FROM_HTML_MODE_LEGACY
        // renders the chapter name the way the older single-argument call does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.chapterTitleText.setText(Html.fromHtml(jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("chapter_name"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.chapterTitleText.setText(Html.fromHtml(jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("chapter_name")));
        }
        holder.chapterNumberText.setText(jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("chapter_number"));
        // The "count" value is shown with the word " Study" after it, so "12" is displayed as "12
        // Study".
        holder.countStudyText.setText(jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("count") + " Study");
        // Only the exact lowercase value "lock" shows the padlock. Any other status, including a
        // missing one, hides it.
        if (jsonObject.optJSONArray("list_chapter").optJSONObject(position).optString("chapter_status").equals("lock")) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);

        }
        // The counter is not reset between binds, so it grows as rows are scrolled into view
        // again.
        bindCount++;
    }

    @Override
    public int getItemCount() {
        // The row count is the length of "list_chapter" in the current jsonObject. That object is
        // replaced after a successful payment reload.
        return jsonObject.optJSONArray("list_chapter").length();
    }

    @Override
    public void onTransactionResponse(Bundle bundle) {
        // Called by the SDK with the gateway's result bundle. The response code is matched against
        // a bundled CSV asset to find the text sent in the acknowledgement.
        Log.e(TAG, "onTransactionResponse: " + bundle.toString());
        // String.valueOf turns a missing RESPCODE into the text "null", which then has to match a
        // CSV row to trigger an acknowledgement.
        String resposnseCode = String.valueOf(bundle.get("RESPCODE"));
        Log.e(TAG, "onTransactionResponse: " + resposnseCode);

        // The reader is opened on a text file in the app's assets, and every row after the header
        // is scanned in turn.
        InputStreamReader is = null;
        try {
            is = new InputStreamReader(context.getAssets().open("paytmResponseCodes.csv"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(is);

        // skip the CSV header line
        try {
            reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // tokens[0] is the response code column, and tokens[1] is the message that is passed on as
        // the acknowledgement reason.
        String line = "", tokens[];
        while (true) {
            try {
                if ((line = reader.readLine()) == null) break;
                // Splitting is on plain commas, so each row needs at least two columns and the
                // message itself can't contain a comma.
                tokens = line.split(",");
                Log.e(TAG, "CSVfiles: Coulmn 0= " + tokens[0] + " , Column 1=" + tokens[1]);
                // The code column is trimmed and compared case-insensitively. For example, a row "
                // 01,Done" matches the RESPCODE "01".
                if (tokens[0].trim().equalsIgnoreCase(resposnseCode)) {

                    // Only code "01" is acknowledged as "success". Every other code found in the
                    // file is acknowledged as "cancelled", with that row's message.
                    if (resposnseCode.equalsIgnoreCase("01")) {
                        volleyAcknowledgement("success", tokens[1]);

                    } else {
                        volleyAcknowledgement("cancelled", tokens[1]);
                    }
                    // The scan stops at the first matching row. If no row matches, the loop ends
                    // at end of file and no acknowledgement is sent.
                    break;
                }

            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    public void networkNotAvailable() {
        Log.e(TAG, "networkNotAvailable: Network");
        Toast.makeText(context, "Network Not Available.. Please Try Again Later..", Toast.LENGTH_SHORT).show();
        volleyAcknowledgement("cancelled", "Network not Available");
    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        Log.e(TAG, "clientAuthenticationFailed: " + inErrorMessage);
        Toast.makeText(context, "Client Authentication Failed.. Please Try Again Later..", Toast.LENGTH_SHORT).show();
        volleyAcknowledgement("cancelled", "Client Authentication Failed in Paytm");

    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Log.e(TAG, "someUIErrorOccurred: " + inErrorMessage);
        // The toast text repeats the authentication message, while the acknowledgement reason
        // names the UI error.
        Toast.makeText(context, "Client Authentication Failed.. Please Try Again Later..", Toast.LENGTH_SHORT).show();
        volleyAcknowledgement("cancelled", "Some UI Error Occured in Paytm");
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Log.e(TAG, "onErrorLoadingWebPage: " + inErrorMessage + inFailingUrl + iniErrorCode);
        Toast.makeText(context, "Error Loading Paytm.. Please Try Again Later..", Toast.LENGTH_SHORT).show();
        volleyAcknowledgement("cancelled", "Error Loading Paytm WebPage");
    }

    @Override
    public void onBackPressedCancelTransaction() {
        Log.e(TAG, "onBackPressedCancelTransaction: ");
        Toast.makeText(context, "Transaction Cancelled..", Toast.LENGTH_SHORT).show();
        volleyAcknowledgement("cancelled", "Cancelled Back Pressed");
    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        Log.e(TAG, "onTransactionCancel: " + inErrorMessage);
        Toast.makeText(context, "Transaction Cancelled..", Toast.LENGTH_SHORT).show();
        volleyAcknowledgement("cancelled", "On Transaction Cancelled");

    }

    /**
     * Holds the views for one chapter row. Creating it also rebuilds the adapter's shared dialogs
     * and database helper, and wires the row click to either unlock or open the chapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout readingMode;
        public TextView chapterNumberText, chapterTitleText, countStudyText;
        public ImageView lockIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            dbHelper = new DatabasePayment(context);
            readingMode = (RelativeLayout) itemView.findViewById(R.id.readingMode);
            chapterNumberText = (TextView) itemView.findViewById(R.id.chapterNumberText);
            chapterTitleText = (TextView) itemView.findViewById(R.id.chapterTitleText);
            countStudyText = (TextView) itemView.findViewById(R.id.countStudyText);
            lockIcon = (ImageView) itemView.findViewById(R.id.lockIcon);
            // Each dialog gets its layout here, before any findViewById lookups in the click
            // paths. Those lookups depend on setContentView having already run.
            unlockChapterDialog = new Dialog(context);
            unlockChapterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            unlockChapterDialog.setContentView(R.layout.unlock_this_chapter_dialog);
            buySubjectDialog = new Dialog(context);
            buySubjectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            buySubjectDialog.setContentView(R.layout.unlock_chapter_payment_dialog);
            selectChapterDialog = new Dialog(context);
            selectChapterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectChapterDialog.setContentView(R.layout.select_chapter_dialog);
            offerImageDialog = new Dialog(context);
            offerImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            offerImageDialog.setContentView(R.layout.offer_image_listener_dialog);

            readingMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read again at click time using getAdapterPosition. The
                    // decision therefore follows the current list, not the data from when the row
                    // was bound.
                    if (jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_status").equals("lock")) {
                        // Full-width, wrap-height, centred, with a transparent window background,
                        // so only the layout's own card shows. The other dialogs are styled the
                        // same way.
                        unlockChapterDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        unlockChapterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        unlockChapterDialog.getWindow().setGravity(Gravity.CENTER);
                        Button confirmButton = (Button) unlockChapterDialog.findViewById(R.id.confirmButton);
                        Button cancelButton = (Button) unlockChapterDialog.findViewById(R.id.cancelButton);
                        // The confirm and cancel listeners are set again every time the dialog
                        // opens, so only the latest chapter's handlers are active.
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unlockChapterDialog.dismiss();

                                // This local chapterId hides the field of the same name, so the
                                // field is not changed here.
                                String chapterId = jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_id");
                                postVolleyResponse(chapterId, getAdapterPosition());

                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unlockChapterDialog.dismiss();
                            }
                        });
                        unlockChapterDialog.show();

                    } else {
                        // Sets the flag in shared preferences before starting BreadCrumbs. The
                        // key-unlock success path sets the same flag the same way.
                        new SharedHelperModel(context).setChapterListFromBreadCrumbs("true");

                        Intent intent = new Intent(context, BreadCrumbs.class);
                        // The extras name the chapter from this row plus the subject details given
                        // to the constructor, and isOffline is passed as the text "false", not a
                        // boolean.
                        intent.putExtra("isOffline", "false");
                        intent.putExtra("chapterId", jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_id"));
                        intent.putExtra("chapterName", jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_name"));
                        intent.putExtra("chapterNumber", jsonObject.optJSONArray("list_chapter").optJSONObject(getAdapterPosition()).optString("chapter_number"));
                        intent.putExtra("subjectId", subjectId);
                        intent.putExtra("subjectName", subjectName);
                        intent.putExtra("subjectImageName", subjectImageName);
                        intent.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                        intent.putExtra("subjectDivisionName", subjectDivisionName);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Asks the server to unlock one chapter with the user's keys. The position is captured when
     * the request starts so the response can open the same row's chapter.
     */
    private void postVolleyResponse(String chapter_id, final int adapterPosition) {
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult callback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, final JSONObject response) {
                Log.e(TAG, "postVolleyResponse " + requestType);
                Log.e(TAG, "postVolleyResponse" + response);
                loaderDialog.dismiss();
                // A response with error "false" can still mean the unlock failed. The message text
                // separates "no keys" from a real unlock.
                if (response.optString("error").equals("false")) {
                    // The message is lowercased first, so "No Keys To Buy Chapter" also sends the
                    // user to the purchase dialog.
                    if (response.optString("error_message").toLowerCase().equals("no keys to buy chapter")) {
                        unlockChapterDialog.dismiss();
                        buySubjectDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        buySubjectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        buySubjectDialog.getWindow().setGravity(Gravity.CENTER);
                        Button buySubject = (Button) buySubjectDialog.findViewById(R.id.buySubject);
                        Button unlockSubject = (Button) buySubjectDialog.findViewById(R.id.unlockSubject);
                        Button referFriendButton = (Button) buySubjectDialog.findViewById(R.id.referFriendButton);
                        buySubject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buySubjectDialog.dismiss();
                                // Buying goes through the offer dialog, which fetches the current
                                // subject and group prices.
                                showOfferDialog();
                            }
                        });
                        // The refer-a-friend button appears only while the Utils flag is on.
                        if (Utils.referral_concept_enabled) {
                            referFriendButton.setVisibility(View.VISIBLE);
                        } else {
                            referFriendButton.setVisibility(View.GONE);
                        }
                        referFriendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent referIntent = new Intent(context, ReferYourFriend.class);
                                context.startActivity(referIntent);
                            }
                        });
                        unlockSubject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        buySubjectDialog.show();
                    } else {
                        Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                        ((ChapterList) context).keysText.setText(response.optString("keys_no") + " keys");
                        // The same key count is written to shared preferences.
                        new SharedHelperModel(context).setKeysCount(response.optString("keys_no"));

                        new SharedHelperModel(context).setChapterListFromBreadCrumbs("true");
                        Intent intent = new Intent(context, BreadCrumbs.class);
                        intent.putExtra("isOffline", "false");
                        intent.putExtra("chapterId", jsonObject.optJSONArray("list_chapter").optJSONObject(adapterPosition).optString("chapter_id"));
                        intent.putExtra("chapterName", jsonObject.optJSONArray("list_chapter").optJSONObject(adapterPosition).optString("chapter_name"));
                        intent.putExtra("chapterNumber", jsonObject.optJSONArray("list_chapter").optJSONObject(adapterPosition).optString("chapter_number"));
                        intent.putExtra("subjectId", subjectId);
                        intent.putExtra("subjectName", subjectName);
                        intent.putExtra("subjectImageName", subjectImageName);
                        intent.putExtra("subjectDivisionImageName", subjectDivisionImageName);
                        intent.putExtra("subjectDivisionName", subjectDivisionName);
                        context.startActivity(intent);
                        unlockChapterDialog.dismiss();
                    }
                } else {
                    // A response with error other than "false" shows the server's message and only
                    // closes the unlock dialog.
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    unlockChapterDialog.dismiss();
                }
            }

            @Override
            public void notifySuccessString(final String requestType, final String response) {
            }

            @Override
            public void notifyError(final String requestType, final String error) {
                Log.e(TAG, "postVolleyResponse " + error);
                Log.e(TAG, "postVolleyResponseThat didn't work!");
                // A network error only closes the loader. No message is shown to the user.
                loaderDialog.dismiss();

            }
        };


        // "POSTCALL" is the request type that VolleyService hands back to the callback. The
        // authorization header carries the stored access token.
        String method = "POSTCALL";
        VolleyService mVolleyService = new VolleyService(callback, context);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("chapter_id", chapter_id);
        // The request asks for status "unlock" for exactly one chapter id.
        params.put("chapter_status", "unlock");


        mVolleyService.postDataVolley(method, UrlHelper.postUnlockChapter, params, headers);

    }

    /**
     * Shows the offer dialog with a progress view, then fills in subject and group prices once the
     * subject-amount request returns. It also wires the three purchase choices.
     */
    private void showOfferDialog() {
        offerImageDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        offerImageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        offerImageDialog.getWindow().setGravity(Gravity.CENTER);
        // Tapping outside and the back key are both disabled, so the close button is the only way
        // to dismiss the dialog.
        offerImageDialog.setCanceledOnTouchOutside(false);
        offerImageDialog.setCancelable(false);

        final TextView subjectOfferText = (TextView) offerImageDialog.findViewById(R.id.subjectOfferText);
        final TextView appOfferText = (TextView) offerImageDialog.findViewById(R.id.appOfferText);
        final TextView unlockGroupText = (TextView) offerImageDialog.findViewById(R.id.unlockGroupText);
        final LinearLayout appUnlockButton = (LinearLayout) offerImageDialog.findViewById(R.id.appUnlockButton);
        final LinearLayout subjectUnlockButton = (LinearLayout) offerImageDialog.findViewById(R.id.subjectUnlockButton);
        final LinearLayout buyChapter = (LinearLayout) offerImageDialog.findViewById(R.id.buyChapter);
        final LinearLayout offerLayout = (LinearLayout) offerImageDialog.findViewById(R.id.offerLayout);
        final LinearLayout progressLayout = (LinearLayout) offerImageDialog.findViewById(R.id.progressLayout);
        final RelativeLayout closeButton = (RelativeLayout) offerImageDialog.findViewById(R.id.closeButton);
        // The offer content stays hidden until the price response arrives.
        offerLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        offerImageDialog.show();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerImageDialog.dismiss();
            }
        });

        IResult callback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, final JSONObject response) {
                Log.e(TAG, "postVolleyResponse " + requestType);
                Log.e(TAG, "postVolleyResponse" + response);
                if (response.optString("error").equals("false")) {
                    // Stored so the unlock buttons can read the offer amounts after this callback
                    // has finished.
                    responseAmount = response;
                    offerLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    unlockGroupText.setText(response.optString("group_name") + " Unlock");
                    // For example, actual "500", percentage "20" and offer "400" give "Rs. 500/-
                    // \n20% Offer Amount = Rs.400/-".
                    subjectOfferText.setText("Rs. " + response.optString("subject_actual_amount") + "/- \n" + response.optString("subject_percentage") + "% Offer Amount = Rs." + response.optString("subject_offer_amount") + "/-");
                    appOfferText.setText("Rs. " + response.optString("group_actual_amount") + "/- \n" + response.optString("group_percentage") + "% Offer Amount = Rs." + response.optString("group_offer_amount") + "/-");
                } else {
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                    // On a server error the loading view stays visible, and the dismissed dialog
                    // is the unlock dialog, not this one.
                    unlockChapterDialog.dismiss();

                }
            }

            @Override
            public void notifySuccessString(final String requestType, final String response) {
            }

            @Override
            public void notifyError(final String requestType, final String error) {
                Log.e(TAG, "postVolleyResponse " + error);
                Log.e(TAG, "postVolleyResponseThat didn't work!");
            }
        };

        String method = "POSTCALL";
        VolleyService mVolleyService = new VolleyService(callback, context);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("subject_id", subjectId);
        Log.e(TAG, "showOfferDialog: " + subjectId);
        // The request goes out with the subject id. The button listeners below are attached right
        // after it, while the response may still be on its way.
        mVolleyService.postDataVolley(method, UrlHelper.postSubjectAmount, params, headers);

        appUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerImageDialog.dismiss();

                // The type is set before the checksum starts, because the later verify and
                // acknowledgement steps read it from the field.
                type = "app";
                // The group offer amount must be whole-number text for Integer.parseInt; that
                // integer becomes TXN_AMOUNT.
                generateCheckSum(Integer.parseInt(responseAmount.optString("group_offer_amount")), "app");

            }
        });
        subjectUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerImageDialog.dismiss();
                type = "subject";
                // The same applies to the subject offer amount. The "subject" type adds subject_id
                // to the later requests.
                generateCheckSum(Integer.parseInt(responseAmount.optString("subject_offer_amount")), "subject");
            }
        });
        buyChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerImageDialog.dismiss();
                // Buying single chapters opens a selection dialog instead of starting a payment
                // right away.
                showSelectChapterDialog();
            }
        });

    }

    /**
     * Lets the user pick chapters from a list and shows the running total. The buy button turns
     * the locked, selected chapters into chapterListArray and starts a "chapter" payment.
     */
    private void showSelectChapterDialog() {
        selectChapterDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        selectChapterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectChapterDialog.getWindow().setGravity(Gravity.CENTER);
        selectChapterDialog.setCanceledOnTouchOutside(false);
        selectChapterDialog.setCancelable(false);
        final Button buySubject = (Button) selectChapterDialog.findViewById(R.id.buySubject);
        final RelativeLayout closeButton = (RelativeLayout) selectChapterDialog.findViewById(R.id.closeButton);
        // The static field is pointed at this dialog's total view, so other code can update it
        // through the class.
        totalAmount = (TextView) selectChapterDialog.findViewById(R.id.totalAmount);
        final LinearLayout selectAllLayout = (LinearLayout) selectChapterDialog.findViewById(R.id.selectAllLayout);
        final ImageView selectAllTick = (ImageView) selectChapterDialog.findViewById(R.id.selectAllTick);
        final TextView selectAllText = (TextView) selectChapterDialog.findViewById(R.id.selectAllText);

        recyclerViewChaptersList = (RecyclerView) selectChapterDialog.findViewById(R.id.recyclerViewChaptersList);
        // The payment list adapter gets the same "list_chapter" array, so "isSelected" flags
        // written here show up in its rows.
        chapterListPaymentAdapter = new ChapterLIstPaymentAdapter(context, jsonObject.optJSONArray("list_chapter"));
        recyclerViewChaptersList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerViewChaptersList.setAdapter(chapterListPaymentAdapter);
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tick's visibility serves as the toggle state, switching between select all
                // and unselect all.
                if (selectAllTick.getVisibility() == View.GONE) {
                    selectAllTick.setVisibility(View.VISIBLE);
                    selectAllText.setText("Unselect All");
                    int cost = 0;
                    for (int i = 0; i < jsonObject.optJSONArray("list_chapter").length(); i++) {
                        try {
                            // Only chapters whose cost is not the text "null" are marked selected.
                            // Chapters that are already unlocked can be marked, but they add
                            // nothing to the total.
                            if (!jsonObject.optJSONArray("list_chapter").optJSONObject(i).optString("cost").equals("null")) {
                                jsonObject.optJSONArray("list_chapter").optJSONObject(i).put("isSelected", "true");
                                if (jsonObject.optJSONArray("list_chapter").optJSONObject(i).optString("chapter_status").equalsIgnoreCase("lock")) {
                                    // For example, locked chapters costing "10" and "20" plus an
                                    // unlocked one costing "15" give a total of 30.
                                    cost = cost + Integer.parseInt(jsonObject.optJSONArray("list_chapter").optJSONObject(i).optString("cost"));
                                }

                            }
                        } catch (JSONException e) {

                        }

                    }
                    // The payment adapter's static array and cost are replaced, then the total
                    // view and list are refreshed, so all three agree.
                    ChapterLIstPaymentAdapter.jsonArray = jsonObject.optJSONArray("list_chapter");
                    ChapterLIstPaymentAdapter.cost = cost;
                    ChapterListAdapter.totalAmount.setText(String.valueOf(ChapterLIstPaymentAdapter.cost));
                    chapterListPaymentAdapter.notifyDataSetChanged();
                } else if (selectAllTick.getVisibility() == View.VISIBLE) {
                    selectAllTick.setVisibility(View.GONE);
                    selectAllText.setText("Select All");
                    // Unselecting clears every flag, whatever its cost or status, and resets the
                    // total to 0.
                    for (int i = 0; i < jsonObject.optJSONArray("list_chapter").length(); i++) {
                        try {
                            jsonObject.optJSONArray("list_chapter").optJSONObject(i).put("isSelected", "false");
                        } catch (JSONException e) {

                        }

                    }
                    ChapterLIstPaymentAdapter.jsonArray = jsonObject.optJSONArray("list_chapter");
                    ChapterLIstPaymentAdapter.cost = 0;
                    ChapterListAdapter.totalAmount.setText(String.valueOf(ChapterLIstPaymentAdapter.cost));
                    chapterListPaymentAdapter.notifyDataSetChanged();
                }
            }
        });
        buySubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A total of 0 means nothing payable is selected, so no payment is started.
                if (ChapterLIstPaymentAdapter.cost == 0) {
                    Toast.makeText(context, "Please Select Chapters", Toast.LENGTH_SHORT).show();
                } else {


                    selectChapterDialog.dismiss();
                    // A new array is built on every purchase. Each entry is a new object holding
                    // only chapter_id.
                    chapterListArray = new JSONArray();
                    for (int i = 0; i < ChapterLIstPaymentAdapter.jsonArray.length(); i++) {
                        JSONObject params = new JSONObject();
                        // A chapter is included only if it is locked and marked "true". Unlocked
                        // chapters that were selected through select all are left out.
                        if (jsonObject.optJSONArray("list_chapter").optJSONObject(i).optString("chapter_status").equalsIgnoreCase("lock") && ChapterLIstPaymentAdapter.jsonArray.optJSONObject(i).optString("isSelected").equalsIgnoreCase("true")) {
                            Log.e(TAG, "CheckList: " + ChapterLIstPaymentAdapter.jsonArray.optJSONObject(i).optString("chapter_id"));
                            try {
                                params.put("chapter_id", ChapterLIstPaymentAdapter.jsonArray.optJSONObject(i).optString("chapter_id"));
                                chapterListArray.put(params);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "onClick: " + e.getMessage());
                            }

                        }
                    }
                    Log.e(TAG, "onClick: " + String.valueOf(chapterListArray));
                    type = "chapter";
                    // The cost is read before it is reset below. chapterListArray is built of
                    // separate objects, so clearing the flags afterwards does not change what is
                    // sent.
                    generateCheckSum(ChapterLIstPaymentAdapter.cost, "chapter");

                    // After the payment starts, the selection is cleared so the dialog opens empty
                    // the next time.
                    for (int i = 0; i < jsonObject.optJSONArray("list_chapter").length(); i++) {
                        try {
                            jsonObject.optJSONArray("list_chapter").optJSONObject(i).put("isSelected", "false");
                        } catch (JSONException e) {

                        }

                    }
                    selectAllTick.setVisibility(View.GONE);
                    selectAllText.setText("Select All");
                    ChapterLIstPaymentAdapter.jsonArray = jsonObject.optJSONArray("list_chapter");
                    ChapterLIstPaymentAdapter.cost = 0;
                    ChapterListAdapter.totalAmount.setText(String.valueOf(ChapterLIstPaymentAdapter.cost));
                    chapterListPaymentAdapter.notifyDataSetChanged();
                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing resets the flags, the payment adapter's static state and the total the
                // same way the buy path does.
                for (int i = 0; i < jsonObject.optJSONArray("list_chapter").length(); i++) {
                    try {
                        jsonObject.optJSONArray("list_chapter").optJSONObject(i).put("isSelected", "false");
                    } catch (JSONException e) {

                    }

                }
                ChapterLIstPaymentAdapter.jsonArray = jsonObject.optJSONArray("list_chapter");
                ChapterLIstPaymentAdapter.cost = 0;
                ChapterListAdapter.totalAmount.setText(String.valueOf(ChapterLIstPaymentAdapter.cost));
                chapterListPaymentAdapter.notifyDataSetChanged();
                selectChapterDialog.dismiss();

            }
        });
        selectChapterDialog.show();
    }

    /**
     * Posts the subject division id to the subject-amount endpoint. The response is only logged
     * and the loader dismissed; nothing is stored.
     */
    private void getAmountVolley() {
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult callback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, final JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();


            }

            @Override
            public void notifySuccessString(final String requestType, final String response) {
            }

            @Override
            public void notifyError(final String requestType, final String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
            }
        };

        String method = "POSTCALL";
        VolleyService mVolleyService = new VolleyService(callback, context);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("subject_id", subjectDivisionId);

        mVolleyService.postDataVolley(method, UrlHelper.postSubjectAmount, params, headers);
    }

    /**
     * First step of a payment. It creates a new order id and customer id, then asks the server for
     * a checksum for this amount and type, and on success passes that response to verifyCheckSum.
     */
    private void generateCheckSum(final int amount, final String type) {
        // Math.random() is in [0, 1), so 9000 × r + 1000 truncates to 1000–9999. For example, r =
        // 0.5 gives 5500.
        randomNum = (int) (Math.random() * (9999 - 1000 + 1) + 1000);
        // The same formula gives 100000–999999. For example, r = 0.25 gives 325000.
        randomNumCusId = (int) (Math.random() * (999999 - 100000 + 1) + 100000);


        // The order id is a fixed prefix, then the division id, then the four-digit number. For
        // example, division "7" and 5500 give "SURA75500".
        orderId = "SURA" + subjectDivisionId + String.valueOf(randomNum);
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult callback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, final JSONObject response) {
                Log.e(TAG, "checkSum " + requestType);
                Log.e(TAG, "checkSum" + response);
                loaderDialog.dismiss();
                // Verification starts only when error is "false". Any other response shows the
                // try-again text.
                if (response.optString("error").equals("false")) {
                    verifyCheckSum(response, amount, type);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void notifySuccessString(final String requestType, final String response) {
            }

            @Override
            public void notifyError(final String requestType, final String error) {
                Log.e(TAG, "checkSum " + error);
                Log.e(TAG, "checkSumThat didn't work!");
                loaderDialog.dismiss();

                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

            }
        };
        String method = "POSTCALL";
        VolleyService mVolleyService = new VolleyService(callback, context);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("MID", "YOUR_PAYTM_MID");
        params.put("ORDER_ID", orderId);
        // The customer id is the stored mobile number, the fixed prefix and the six-digit number.
        // The verify and payment steps rebuild the same value from the fields.
        params.put("CUST_ID", new SharedHelperModel(context).getMobileNumber() + "SURA" + randomNumCusId);
        params.put("INDUSTRY_TYPE_ID", "Retail109");
        params.put("CHANNEL_ID", "WAP");
        params.put("TXN_AMOUNT", String.valueOf(amount));
        params.put("WEBSITE", "SURapuWAP");
        params.put("standard", context.getResources().getString(R.string.standard));
        params.put("action", "generatechecksum");
        params.put("type", type);
        // Only "chapter" purchases send chapter_id, as the JSON text of chapterListArray, and only
        // "subject" purchases send subject_id. "app" sends neither.
        if (type.equalsIgnoreCase("chapter")) {
            params.put("chapter_id", chapterListArray.toString());
        }
        if (type.equalsIgnoreCase("subject")) {
            params.put("subject_id", subjectId);
        }
        // The callback address carries the order id as a query parameter, so it is different for
        // each order.
        params.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);


        Log.e(TAG, "generateCheckSum: " + params);
        mVolleyService.postDataVolley(method, Constants.DATA_URL_CHECKSUMGEN, params, headers);

    }

    /**
     * Second step. It sends the same order fields plus the generated hash to the same endpoint
     * with action "verifychecksum", and starts the SDK payment only when the server confirms.
     */
    private void verifyCheckSum(final JSONObject responseGenerate, final int amount, final String type) {

        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult callback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, final JSONObject response) {
                Log.e(TAG, "VolleyVerifyChecksum " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // The confirmation is read from error_message: only the text "true", in any letter
                // case, lets the payment start.
                if (response.optString("error_message").toLowerCase().equals("true")) {
                    Log.e(TAG, "VerifyChecksum: " + response.optString("error_message"));
                    payTmPayment(responseGenerate, amount);

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void notifySuccessString(final String requestType, final String response) {
            }

            @Override
            public void notifyError(final String requestType, final String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();

                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();


            }
        };
        String method = "POSTCALL";
        VolleyService mVolleyService = new VolleyService(callback, context);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("MID", "YOUR_PAYTM_MID");
        params.put("ORDER_ID", orderId);
        params.put("CUST_ID", new SharedHelperModel(context).getMobileNumber() + "SURA" + randomNumCusId);
        params.put("INDUSTRY_TYPE_ID", "Retail109");
        params.put("CHANNEL_ID", "WAP");
        params.put("TXN_AMOUNT", String.valueOf(amount));
        params.put("WEBSITE", "SURapuWAP");
        // The hash is read from the "chacksomehash" key of the generateCheckSum response.
        // payTmPayment reads the same key.
        params.put("CHECKSUMHASH", responseGenerate.optString("chacksomehash"));
        params.put("action", "verifychecksum");
        params.put("standard", context.getResources().getString(R.string.standard));
        params.put("type", type);
        if (type.equalsIgnoreCase("chapter")) {
            params.put("chapter_id", chapterListArray.toString());
        }
        if (type.equalsIgnoreCase("subject")) {
            params.put("subject_id", subjectId);
        }
        params.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);


        Log.e(TAG, "verifyCheckSum: " + params);
        // Generation and verification share one URL. The "action" parameter tells them apart.
        mVolleyService.postDataVolley(method, Constants.DATA_URL_CHECKSUMGEN, params, headers);

    }

    /**
     * Third step. It builds the gateway order from the fields set in generateCheckSum and the
     * generated hash, then hands control to the SDK, which reports back through this adapter's
     * callback methods.
     */
    private void payTmPayment(JSONObject object, int amount) {
        // getProductionService selects the SDK's live gateway environment.
        PaytmPGService service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("MID", "YOUR_PAYTM_MID");
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("CUST_ID", new SharedHelperModel(context).getMobileNumber() + "SURA" + randomNumCusId);
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
        paramMap.put("CHANNEL_ID", "WAP");
        // The amount is sent as a whole number because it was passed on as an int.
        paramMap.put("TXN_AMOUNT", String.valueOf(amount));
        paramMap.put("WEBSITE", "SURapuWAP");
        paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId);
        paramMap.put("CHECKSUMHASH", object.optString("chacksomehash"));
        Log.e(TAG, "payTmPayment: " + paramMap);
        PaytmOrder paytmOrder = new PaytmOrder(paramMap);
        service.initialize(paytmOrder, null);

        // Passing this registers the adapter as the transaction callback, so the result arrives in
        // onTransactionResponse or one of the failure methods.
        service.startPaymentTransaction(context, true, true, this);
    }

    /**
     * Final step. It reports the outcome with the order id, reason, type and matching ids. On
     * success it deletes the local pending row and reloads the chapter list so newly unlocked
     * chapters show.
     */
    private void volleyAcknowledgement(String status, final String message) {
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult callback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, final JSONObject response) {
                Log.e(TAG, "Acknowledgement " + requestType);
                Log.e(TAG, "Acknowledgement " + response);
                loaderDialog.dismiss();

                // The message toast, the row deletion and the reload all happen only when error is
                // "false". Otherwise the server's error message is shown and the row is kept.
                if (response.optString("error").equalsIgnoreCase("false")) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    // requestType is the string form of the row id returned by addToDatabase, so
                    // this deletes exactly the row stored for this acknowledgement.
                    boolean isDeleted = dbHelper.deleteRow(requestType);
                    Log.e(TAG, "paymentDbResposne: " + isDeleted);
                    volleyResponse();

                } else {
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void notifySuccessString(final String requestType, final String response) {
            }

            @Override
            public void notifyError(final String requestType, final String error) {
                Log.e(TAG, "Acknowledgement " + error);
                Log.e(TAG, "Acknowledgement That didn't work!");
                loaderDialog.dismiss();


                // On a network error the pending row is also kept, because deleteRow is called
                // only on the success path.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

            }
        };
        VolleyService mVolleyService = new VolleyService(callback, context);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "acknowledgement");
        params.put("payment_status", status);         //If payment is success else cancelled
        params.put("trans_id", orderId);
        params.put("reason", message);
        // The type field still holds the value from when this payment was started. The chapter or
        // subject id sent here is chosen the same way as in the checksum requests.
        params.put("type", type);
        if (type.equalsIgnoreCase("chapter")) {
            params.put("chapter_id", chapterListArray.toString());
        }
        if (type.equalsIgnoreCase("subject")) {
            params.put("subject_id", subjectId);
        }
        // the pending row id is used as the request type so the row can be deleted on success
        long id = dbHelper.addToDatabase("pending", params.toString());
        mVolleyService.postDataVolley(String.valueOf(id), UrlHelper.postPaymentAck, params, headers);
    }

    /**
     * Reloads the chapters of this subject division and replaces the adapter's data with the
     * response, so the lock icons and row count reflect the purchase.
     */
    private void volleyResponse() {
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        IResult callback = new IResult() {
            @Override
            public void notifySuccess(final String requestType, final JSONObject response) {
                loaderDialog.dismiss();
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                // The bind counter is reset before the refresh, so it counts from 1 again for the
                // new data.
                bindCount = 1;
                // The whole response becomes the data source. It must contain "list_chapter", or
                // counting and binding will have nothing to read.
                jsonObject = response;
                notifyDataSetChanged();
            }

            @Override
            public void notifySuccessString(final String requestType, final String response) {
            }

            @Override
            public void notifyError(final String requestType, final String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

            }
        };


        String method = "POSTCALL";
        VolleyService mVolleyService = new VolleyService(callback, context);
        SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subject_division_id", subjectDivisionId);


        mVolleyService.postDataVolley(method, UrlHelper.getChapterList, params, headers);

    }
}
