/*
 * Shows the signed-in user's invoices in a vertical list, fetched once when the screen is created.
 * onCreate finds the views, wires the back button and then posts an invoice request with the
 * stored access token, showing a loader until the reply arrives. A reply flagged as an error shows
 * its message, and for the "No Invoice List." message it also reveals an empty-list label. Any
 * other reply hides that label and binds the details array to a new PaymentDetailsAdapter.
 */
package com.privelio.twelfthapp.modules.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PaymentDetails extends AppCompatActivity {

    private RecyclerView paymentDetailsRecyclerview;
    private RecyclerView.Adapter paymentDetailsAdapter;
    private TextView noPaymentList;
    private RelativeLayout backButton;

    private static final String TAG = PaymentDetails.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_details);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        initViews();
        setListeners();
        // The fetch runs last because its callbacks use noPaymentList and the RecyclerView that
        // initViews finds.
        getInvoicesVolleyResponse();

    }

    private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentDetails.super.onBackPressed();

            }
        });
    }

    private void initViews() {

        paymentDetailsRecyclerview = (RecyclerView) findViewById(R.id.recyclerviewPayments);
        noPaymentList = (TextView) findViewById(R.id.noPaymentList);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
    }

    private void getInvoicesVolleyResponse() {

        final Dialog loaderDialog = LoaderDialog.showLoader(this);

        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requester, JSONObject response) {
                Log.e(TAG, "Volley requester " + requester);
                Log.e(TAG, "Volley JSON post" + response);

                loaderDialog.dismiss();

                if (response.optString("error").equals("true")) {

                    Toast.makeText(PaymentDetails.this, response.optString("error_message"), Toast.LENGTH_SHORT).show();

                    // Case is ignored, so "no invoice list." also shows the label. Other error
                    // messages only show the toast.
                    if (response.optString("error_message").equalsIgnoreCase("No Invoice List.")){
                        noPaymentList.setVisibility(View.VISIBLE);
                    }

                } else {

                    noPaymentList.setVisibility(View.GONE);
                    setPaymentDetailsAdapter(response.optJSONArray("details"));
                }
            }

            @Override
            public void notifySuccessString(String requester, String response) {
            }

            @Override
            public void notifyError(String requester, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");

                // A network failure only hides the loader: no retry is offered and the list stays
                // empty.
                loaderDialog.dismiss();

            }
        };
        VolleyService mVolleyService = new VolleyService(mResultCallback, this);

        SharedHelperModel model = new SharedHelperModel(this);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", model.getAccessToken());

        HashMap<String, String> params = new HashMap<>();
        // The id parameter is sent as an empty string with every request.
        params.put("id", "");

        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postUserInvoice, params, headers);

    }

    private void setPaymentDetailsAdapter(JSONArray jsonArray) {

        // A new adapter and layout manager are created on each call, replacing whatever the list
        // showed before.
        paymentDetailsAdapter = new PaymentDetailsAdapter(this, jsonArray);

        paymentDetailsRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        paymentDetailsRecyclerview.setAdapter(paymentDetailsAdapter);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
