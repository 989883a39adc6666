/*
 * Shows group names from a JSONArray of objects carrying "group_name" and "group_id". A tap on a
 * row reads that row's group_id and calls volleyResponse. It posts the id with the stored access
 * token while a loader dialog is shown. On success it stores the group, clears the home-content
 * flag and restarts on HomeActivity. On failure it shows a toast and stays put. The array is used
 * as given and never copied, so its order is the on-screen order.
 */
package com.privelio.twelfthapp.modules.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.utils.LoaderDialog;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.UrlHelper;
import com.privelio.twelfthapp.utils.volley.IResult;
import com.privelio.twelfthapp.utils.volley.VolleyService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the "list_group" items from ChooseGroup. A tap sends the group to the server, stores it
 * and opens the home screen as a new task.
 */
public class SetGroupAdapter extends RecyclerView.Adapter<SetGroupAdapter.ViewHolder> {
    private static final String TAG = "SetGroupAdapter";
    /**
     * Indexed directly by adapter position; getItemCount reports its length.
     */
    public JSONArray jsonArray;
    /**
     * Used to start HomeActivity and to show toasts and the loader, so it must be able to show a
     * dialog.
     */
    public Context context;

    public SetGroupAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.set_group_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Uses optString, so a row missing "group_name" shows an empty label.
        viewHolder.groupNameText.setText(jsonArray.optJSONObject(i).optString("group_name"));
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * The loader is shown before the request and dismissed in both callbacks, so it closes on
     * success and on error alike.
     */
    private void volleyResponse(final String groupId) {
        final Dialog loaderDialog = LoaderDialog.showLoader(context);
        final SharedHelperModel sharedHelperModel = new SharedHelperModel(context);
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                Log.e(TAG, "Volley requester " + requestType);
                Log.e(TAG, "Volley JSON post" + response);
                loaderDialog.dismiss();
                // Only the exact string "false" counts as success. A missing "error" key gives ""
                // and shows error_message as a toast instead.
                if (response.optString("error").equals("false")) {
                    sharedHelperModel.setSubjectGroup(groupId);
                    // The cached home content belongs to the previous group.
                    sharedHelperModel.setBooleanCheckHome("0");
                    Intent intent = new Intent(context, HomeActivity.class);
                    // NEW_TASK with CLEAR_TASK drops every screen of the current task, including
                    // ChooseGroup, so back from Home does not return to group selection. NEW_TASK
                    // also lets this start work from a non-activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, response.optString("error_message"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void notifySuccessString(String requestType, String response) {

            }

            @Override
            public void notifyError(String requestType, String error) {
                Log.e(TAG, "Volley requester " + error);
                Log.e(TAG, "Volley JSON post" + "That didn't work!");
                loaderDialog.dismiss();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        };

        VolleyService mVolleyService = new VolleyService(mResultCallback, context);
        HashMap<String, String> headers = new HashMap<>();
        // Sends the token stored at login, which already carries the "Bearer " prefix that
        // MobileNumberLogin adds.
        headers.put("authorization", sharedHelperModel.getAccessToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        mVolleyService.postDataVolley("POSTCALL", UrlHelper.postSubjectGroup, params, headers);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView groupNameText;
        public RelativeLayout groupButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            groupNameText = (TextView) itemView.findViewById(R.id.groupNameText);
            groupButton = (RelativeLayout) itemView.findViewById(R.id.groupButton);

            groupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at tap time, so the id matches the row as
                    // currently bound, not as first created.
                    volleyResponse(jsonArray.optJSONObject(getAdapterPosition()).optString("group_id"));
                }
            });
        }
    }
}
