/*
 * Builds the settings screen: a set of row layouts that each start an activity, six of which open
 * WebViewer with a server URL, plus a logout flow. onCreateView binds all rows through initViews,
 * then sets the key count and the referral-dependent rows, then attaches listeners. Logout runs
 * through a confirmation dialog and then a GET to the logout endpoint with the stored access
 * token. A JSON reply resets the stored session values and starts the login screen in a cleared
 * task. An error other than a parse error opens retryDialog, whose button repeats the request, so
 * failures can loop through new retry dialogs.
 */
package com.privelio.twelfthapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.activity.ChooseGroup;
import com.privelio.twelfthapp.modules.activity.ChooseMedium;
import com.privelio.twelfthapp.modules.doubts.subject_list_doubts.YourDoubts;
import com.privelio.twelfthapp.modules.login_register.MobileNumberLogin;
import com.privelio.twelfthapp.modules.settings.Feedback;
import com.privelio.twelfthapp.modules.settings.MyProfile;
import com.privelio.twelfthapp.modules.settings.PaymentDetails;
import com.privelio.twelfthapp.modules.settings.ReferYourFriend;
import com.privelio.twelfthapp.modules.settings.WebViewer;
import com.privelio.twelfthapp.utils.KeyDetailsDialog;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.Utils;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingsFragment extends Fragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Each row is bound in initViews and given its click listener in setListeners.
     */
    private LinearLayout aboutUsButton, contactUsButton, disclaimerButton, feedbackButton, logoutButton, privacyPolicyButton;
    private LinearLayout refundCancelPolicyButton, referFriendButton, tAndcButton, changeMediumButton, yourDoubtsButton, keyDetails, chooseGroupButton, paymentDetailsButton, profileButton;
    /**
     * Set once in onCreateView and again in every onResume.
     */
    private TextView keysText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        // Must come first: everything below dereferences the bound fields.
        initViews(view);

        // Shows the stored count followed by " Keys", so a count of 3 reads "3 Keys".
        keysText.setText(new SharedHelperModel(getActivity()).getKeysCount() + " Keys");

        LinearLayout keyDetails = view.findViewById(R.id.keyDetails);
        // The referral flag controls two rows: when it is on, refer-a-friend is shown and key
        // details depends on the offer string; when it is off, both are hidden.
        if (Utils.referral_concept_enabled) {
            referFriendButton.setVisibility(View.VISIBLE);

            // The match is case-insensitive: "true" hides key details, "false" shows it, and any
            // other value keeps the layout's own visibility.
            if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("true")) {

                keyDetails.setVisibility(View.GONE);
            } else if (new SharedHelperModel(getActivity()).getIsOfferApplied().equalsIgnoreCase("false")) {
                keyDetails.setVisibility(View.VISIBLE);
            }
        } else {
            referFriendButton.setVisibility(View.GONE);
            keyDetails.setVisibility(View.GONE);
        }

        // Listeners are attached only after the visibility is set, but hidden rows still get their
        // listeners.
        setListeners();
        keyDialogListener(view);

        return view;
    }

    /**
     * Each row starts one activity from the host activity. Disclaimer, terms, privacy, refund,
     * about and contact all start WebViewer and differ only in the "url" extra they pass.
     */
    private void setListeners() {
        yourDoubtsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), YourDoubts.class);
                startActivity(intent);
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Feedback.class);
                startActivity(intent);
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyProfile.class);
                startActivity(intent);
            }
        });

        changeMediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseMedium.class);
                startActivity(intent);
            }
        });

        referFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReferYourFriend.class);
                startActivity(intent);
            }
        });

        paymentDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PaymentDetails.class);
                startActivity(intent);
            }
        });

        disclaimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewer.class);
                // The same "url" extra key is used by all six WebViewer rows, so renaming it means
                // changing every one of them.
                intent.putExtra("url", UrlHelper.getDisclaimer);
                startActivity(intent);
            }
        });

        tAndcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewer.class);
                intent.putExtra("url", UrlHelper.getTermsConditions);
                startActivity(intent);
            }
        });

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewer.class);
                intent.putExtra("url", UrlHelper.getPrivacyPolicy);
                startActivity(intent);
            }
        });

        refundCancelPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewer.class);
                intent.putExtra("url", UrlHelper.getRefundPolicy);
                startActivity(intent);
            }
        });

        aboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewer.class);
                intent.putExtra("url", UrlHelper.getAboutUs);
                startActivity(intent);

            }
        });

        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewer.class);
                intent.putExtra("url", UrlHelper.getContactUs);
                startActivity(intent);
            }
        });

        // Logout is never sent straight from the row; it always goes through the confirmation
        // dialog first.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        chooseGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseGroup.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A new dialog is built on every tap: a full-width window, centered, with a transparent
     * background so only the layout's own shape shows. Cancel only dismisses it; the confirm
     * button dismisses it and starts the logout request.
     */
    private void showLogoutDialog() {
        final Dialog logoutDialog = new Dialog(getActivity());
        logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logoutDialog.setContentView(R.layout.logout_dialog);
        logoutDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        logoutDialog.getWindow().setGravity(Gravity.CENTER);
        // This local button belongs to the dialog layout and shadows the settings-row field of the
        // same name.
        Button logoutButton = logoutDialog.findViewById(R.id.logoutButton);
        Button cancelButton = logoutDialog.findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so only the loader is on screen while the request runs.
                logoutDialog.dismiss();
                volleyResponse();
            }
        });
        logoutDialog.show();
    }


    private void volleyResponse() {
        // The loader is closed in both callbacks before anything else happens.
        final Dialog loaderDialog = LoaderDialog.showLoader(getActivity());
        // The reply may come after the fragment has detached, so it uses the application context.
        final Context context = getActivity().getApplicationContext();
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {

                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();

                SharedHelperModel sharedHelperModel=new SharedHelperModel(context);
                // The stored session values are reset: the login status and the two check flags
                // become "0", and the language, subject group and continue-study array become
                // empty strings.
                sharedHelperModel.setLoginStatus("0");
                sharedHelperModel.setLang("");
                sharedHelperModel.setSubjectGroup("");
                sharedHelperModel.setContinueStudyArray("");
                sharedHelperModel.setBooleanCheckFiles("0");
                sharedHelperModel.setBooleanCheckHome("0");
                Intent intent = new Intent(context, MobileNumberLogin.class);
                // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
                // removes the existing activities, so Back does not return to settings after
                // logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }

            @Override
            public void notifySuccessString(String requestType, String response) {
            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON postThat didn't work!");
                loaderDialog.dismiss();
                //Error handling
                if (!error.equalsIgnoreCase("Parse Error.. Please Try Again..")) {
                    retryDialog(error);
                }
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, getActivity());
        SharedHelperModel sharedHelperModel = new SharedHelperModel(getActivity());
        HashMap<String, String> headers = new HashMap<>();
        // The logout request carries the stored access token as its authorization header.
        headers.put("authorization", sharedHelperModel.getAccessToken());
        mVolleyService.getDataVolley("GETCALL", UrlHelper.logout, headers);
    }

    /**
     * Built the same way as the logout dialog. The retry button dismisses it and reruns the whole
     * logout request, and another non-parse failure opens a new one. Any exception while building
     * the dialog is printed and no dialog appears.
     */
    public void retryDialog(String errorMessage) {
        try {
            final Dialog retryDialog = new Dialog(getActivity());
            retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            retryDialog.setContentView(R.layout.no_internetconnection_dialog);
            retryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            retryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            retryDialog.getWindow().setGravity(Gravity.CENTER);
            Button retryButton = (Button) retryDialog.findViewById(R.id.retryButton);
            TextView retryDialogText = retryDialog.findViewById(R.id.retryDialogText);
            retryDialogText.setText(errorMessage);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryDialog.dismiss();
                    volleyResponse();
                }
            });
            retryDialog.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Binds every row field from the inflated settings layout; setListeners and the visibility
     * logic depend on all of them being set.
     */
    private void initViews(View view) {
        profileButton = view.findViewById(R.id.profileButton);
        changeMediumButton = view.findViewById(R.id.changeMediumButton);
        referFriendButton = view.findViewById(R.id.referFriendButton);
        feedbackButton = view.findViewById(R.id.feedbackButton);
        yourDoubtsButton = view.findViewById(R.id.yourDoubtsButton);
        keysText = view.findViewById(R.id.keysText);
        keyDetails = view.findViewById(R.id.keyDetails);
        disclaimerButton = view.findViewById(R.id.disclaimerButton);
        tAndcButton = view.findViewById(R.id.tAndcButton);
        privacyPolicyButton = view.findViewById(R.id.privacyPolicyButton);
        refundCancelPolicyButton = view.findViewById(R.id.refundCancelPolicyButton);
        aboutUsButton = view.findViewById(R.id.aboutUsButton);
        contactUsButton = view.findViewById(R.id.contactUsButton);
        logoutButton = view.findViewById(R.id.logoutButton);
        chooseGroupButton = view.findViewById(R.id.chooseGroupButton);
        paymentDetailsButton = view.findViewById(R.id.paymentDetailsButton);
    }

    /**
     * A tap on the key-details row opens the shared key details dialog for the host activity.
     */
    private void keyDialogListener(View view) {
        LinearLayout keyDetails = view.findViewById(R.id.keyDetails);
        keyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyDetailsDialog.showDialog(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on resume so a key count changed on another screen shows on return.
        keysText.setText(new SharedHelperModel(getActivity()).getKeysCount() + " Keys");
    }


}
