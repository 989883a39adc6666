/*
 * Shows a list of subjects from a JSON array as rows, each with a name and a check box, and keeps
 * the user's picks in a static JSON array of {"subject_id": ...} objects. The constructor seeds
 * that array from entries whose "select_subject" is "1". Binding a row reads the array to set its
 * box, and a row click toggles the box and adds or removes the matching id. The selection is
 * public and static, so every instance shares it, and building a new adapter resets it.
 */
package com.privelio.twelfthapp.modules.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectListProfileAdapter extends RecyclerView.Adapter<SubjectListProfileAdapter.ViewHolder> {
    private static final String TAG = SubjectListProfileAdapter.class.getSimpleName();
    public Context context;
    public JSONArray jsonArray;
    /**
     * Shared by all instances; each constructor call replaces it with a fresh array, dropping any
     * earlier picks.
     */
    public static JSONArray selectedJsonArray;

    public SubjectListProfileAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        selectedJsonArray = new JSONArray();
        // Subjects the server marks as selected start in the selection, so saving keeps them.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            // Only the exact string "1" counts as selected; a missing key yields "" and the
            // subject starts unselected.
            if (jsonArray.optJSONObject(i).optString("select_subject").equals("1")) {
                try {
                    selectedJsonArray.put(new JSONObject().put("subject_id", jsonArray.optJSONObject(i).optString("subject_id")));
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.set_subject_register_recyclerview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.subjectName.setText(jsonArray.optJSONObject(position).optString("subject_name"));
        // The box follows the selection, not the loaded data, so a rebound row shows its toggles.
        holder.checkbox.setChecked(false);
        // Scans the whole selection, so a row is checked if its id appears anywhere in it;
        // repeated ids just set the box to true again.
        for (int i = 0; i < selectedJsonArray.length(); i++) {
            if (jsonArray.optJSONObject(position).optString("subject_id").equals(selectedJsonArray.optJSONObject(i).optString("subject_id"))) {
                holder.checkbox.setChecked(true);
            }
        }
        holder.clickSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's current state decides which way the toggle goes, so this depends on
                // binding having set the box from the selection first.
                if (holder.checkbox.isChecked()) {
                    holder.checkbox.setChecked(false);
                    // The position is read at click time rather than taken from the bound
                    // position, so a row that moved after binding still maps to its current entry.
                    int pos = holder.getAdapterPosition();
                    String subject_id = jsonArray.optJSONObject(pos).optString("subject_id");
                    for (int i = 0; i < selectedJsonArray.length(); i++) {
                        if (subject_id.equals(selectedJsonArray.optJSONObject(i).optString("subject_id"))) {
                            // remove returns a new array without index i, and i-- re-checks the
                            // element that slid into slot i, so every copy of the id is dropped.
                            // For example, with the selection [a, b, a] and removing a, the array
                            // becomes [b, a] and then [b].
                            selectedJsonArray = remove(i--, selectedJsonArray);
                        }
                    }
                    Log.e(TAG, "deleteSelectedJsonArray: " + selectedJsonArray);
                } else {
                    holder.checkbox.setChecked(true);
                    int pos = holder.getAdapterPosition();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("subject_id", jsonArray.optJSONObject(pos).optString("subject_id"));
                    } catch (JSONException e) {
                    }
                    // Appends without checking for an existing entry for the same id.
                    selectedJsonArray.put(jsonObject);
                    Log.e(TAG, "selectedJsonArray: " + selectedJsonArray);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return jsonArray.length();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout clickSubject;
        public TextView subjectName;
        public CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            clickSubject = (LinearLayout) itemView.findViewById(R.id.clickSubject);
            subjectName = (TextView) itemView.findViewById(R.id.subjectName);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    // Returns a new array without the object at the given index
    public static JSONArray remove(int index, JSONArray jarray) {
        // getList drops entries that are not objects, so index counts only the objects. For arrays
        // holding only objects, like the selection built here, it equals the array index.
        List<JSONObject> list = getList(jarray);
        list.remove(index);
        JSONArray result = new JSONArray();
        for (JSONObject obj : list) {
            result.put(obj);
        }
        return result;
    }

    /**
     * Keeps only entries that optJSONObject returns as objects, in their original order.
     */
    public static List<JSONObject> getList(JSONArray array) {
        int len = array.length();
        List<JSONObject> list = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(obj);
            }
        }
        return list;
    }
}
