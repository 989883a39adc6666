/*
 * Lists subjects in a RecyclerView, one checkbox row each, and records the ticked ones as
 * subject_id objects in a single static array that the registration screen reads. Each new adapter
 * resets that array, so the selection always belongs to the most recently created list. Binding
 * sets each row's box from the array, and a tap on the row adds or removes that subject's entry.
 * remove rebuilds an array without one entry by way of getList.
 */
package com.privelio.twelfthapp.modules.login_register;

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

public class SubjectListRegisterAdapter  extends RecyclerView.Adapter<SubjectListRegisterAdapter.ViewHolder> {
    private static final String TAG = SubjectListRegisterAdapter.class.getSimpleName();
    public JSONArray jsonArray;
    public Context context;
    /**
     * Static so the registering activity can read it without a reference to the adapter. It holds
     * only objects with a single subject_id key.
     */
    public static  JSONArray selectedJsonArray;

    public SubjectListRegisterAdapter(Context context, JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        this.context =  context;
        selectedJsonArray = new JSONArray();

    }

    @Override
    public SubjectListRegisterAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.set_subject_register_recyclerview, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SubjectListRegisterAdapter.ViewHolder holder, int position) {
        holder.subjectName.setText(jsonArray.optJSONObject(position).optString("subject_name"));
       // The box is set from the selection list on every bind, so a recycled row shows its own
       // subject's state. The tap toggles the box, and the list only changes through this handler.
       holder.checkbox.setChecked(false);
       // Linear scan on each bind, so the cost per row grows with the number of ticked subjects.
       for (int i = 0; i < selectedJsonArray.length(); i++) {
           if (jsonArray.optJSONObject(position).optString("subject_id").equals(selectedJsonArray.optJSONObject(i).optString("subject_id"))) {
               holder.checkbox.setChecked(true);
           }
       }
       holder.clickSubject.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if(holder.checkbox.isChecked()){
                   holder.checkbox.setChecked(false);
                   // The position is read at tap time rather than taken from the bind, so it
                   // matches the row's current place in the list.
                   int position = holder.getAdapterPosition();
                   String selectedSubjectId = jsonArray.optJSONObject(position).optString("subject_id");
                   // Removes every entry with this subject_id, not just the first.
                   for(int i = 0 ; i < selectedJsonArray.length() ; i++){
                       if(selectedSubjectId.equals(selectedJsonArray.optJSONObject(i).optString("subject_id"))){
                           // The array is replaced while the loop runs, so i steps back to check
                           // the entry shifted into slot i.
                           selectedJsonArray = remove(i-- , selectedJsonArray);
                       }
                   }
                   Log.e(TAG, "deleteSelectedJsonArray: " + selectedJsonArray );
               }
               else{
                   holder.checkbox.setChecked(true);
                   int position = holder.getAdapterPosition();
                   JSONObject jsonObject = new JSONObject();
                   try {
                       jsonObject.put("subject_id" ,  jsonArray.optJSONObject(position).optString("subject_id"));
                   } catch (JSONException e) {
                       // the key is a constant and the value a string, so this is not reached
                   }
                   selectedJsonArray.put(jsonObject);
                   Log.e(TAG, "selectedJsonArray: " + selectedJsonArray );
               }
           }
       });

    }

    @Override
    public int getItemCount() {
        // One row for each entry of the list passed to the constructor.
        return jsonArray.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectName;
        public LinearLayout clickSubject;
        public CheckBox checkbox;
        public ViewHolder(View itemView) {
            super(itemView);
            subjectName = itemView.findViewById(R.id.subjectName);
            clickSubject = itemView.findViewById(R.id.clickSubject);
            checkbox = itemView.findViewById(R.id.checkbox);

        }
    }

    /**
     * Builds a new array from the object list. getList drops entries that are not objects, so
     * index counts only objects. For example, removing index 1 from [A,B,C] returns [A,C].
     */
    public static JSONArray remove(int index, JSONArray jarray) {
        List<JSONObject> list = getList(jarray);
        list.remove(index);

        JSONArray result = new JSONArray();
        for (Object object : list) {
            result.put(object);
        }
        return result;
    }

    /**
     * Entries that are not JSON objects are skipped, so the list can be shorter than the array.
     */
    public static List<JSONObject> getList(JSONArray jarray) {
        int len = jarray.length();
        List<JSONObject> lst = new ArrayList<>(len);

        for (int i = 0; i < len; i++){
            JSONObject json = jarray.optJSONObject(i);
            if (json != null) {
                lst.add(json);
            }
        }
        return lst;
    }
}
