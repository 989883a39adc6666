/*
 * Hosts the breadcrumb list: when its view is created, it builds a BreadCrumbsAdapter from static
 * fields and attaches it with a vertical LinearLayoutManager. The statics are shared across all
 * instances, so they must be assigned before the fragment's view is created. Each new view picks
 * up whatever values they hold at that moment.
 */
package com.privelio.twelfthapp.modules.reading.chapter_contents;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privelio.twelfthapp.R;

import org.json.JSONArray;

public class BreadCrumsFragment extends Fragment {

    public RecyclerView breadCrumbsRecyclerView;
    public RecyclerView breadCrumbsPathRecyclerView;
    /**
     * The current level's items; if this is still null when the view is created, the list gets no
     * adapter and stays empty.
     */
    public static JSONArray jsonArray;
    public RecyclerView.Adapter BreadCrumbsAdapter;
    public RecyclerView.Adapter breadCrumbsPathAdapter;
    public static String check = "";
    public static String fav = "";
    public static String chapterName = "";
    public static String chapterNumber = "";
    public static String chapterId = "";
    public static String isOffline;
    public static String subjectName;
    public static String subjectImageName,subjectDivisionImageName,subjectDivisionName;

    private static final String TAG = "BreadCrumbFragment";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.breadcrumbs_fragment, container, false);
        breadCrumbsRecyclerView = (RecyclerView) view.findViewById(R.id.breadCrumbsRecyclerView);
        breadCrumbsPathRecyclerView = (RecyclerView) view.findViewById(R.id.breadCrumbsPathRecyclerView);
        setBreadCombsAdapter();
        return view;
    }

    private void setBreadCombsAdapter() {
        // Adapter setup is skipped when no array has been assigned, which keeps
        // BreadCrumbsAdapter.getItemCount from reading a null array.
        if (jsonArray != null) {

            // getActivity() becomes the adapter's context, and the adapter's click handler casts
            // it to AppCompatActivity.
            BreadCrumbsAdapter = new BreadCrumbsAdapter(getActivity(), jsonArray, check, fav, chapterNumber, chapterName, chapterId, isOffline,subjectName,subjectImageName,subjectDivisionImageName,subjectDivisionName);
            breadCrumbsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            breadCrumbsRecyclerView.setAdapter(BreadCrumbsAdapter);
        }

    }

}
