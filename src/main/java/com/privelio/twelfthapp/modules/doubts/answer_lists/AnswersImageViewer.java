/*
 * Displays the images or PDFs attached to one answer, opened from AnswerPerSubjectAdapter's
 * buttons. onCreate reads the "from" extra to choose a mode, then parses the matching "pdfObject"
 * or "imageObject" extra as a JSONArray. That array goes to an ImageViewAdapter shown in a
 * vertical list. initViews must run before setImages or setPdf, because both use
 * imageViewRecyclerview. If the extra fails to parse, no adapter is set and the list stays empty.
 */
package com.privelio.twelfthapp.modules.doubts.answer_lists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.privelio.twelfthapp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AnswersImageViewer extends AppCompatActivity {

    private static final String TAG = AnswersImageViewer.class.getSimpleName();
    private RecyclerView imageViewRecyclerview;
    private RecyclerView.Adapter imageViewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answers_image_viewer);
        initViews();
        Intent in = getIntent();
        // The mode is matched without regard to case. A "from" value other than "pdf" or "image"
        // leaves the list without an adapter.
        if(in.getStringExtra("from").equalsIgnoreCase("pdf")){
            try {
                JSONArray pdfData = new JSONArray(in.getStringExtra("pdfObject"));
                Log.e(TAG, "onCreate: "+in.getStringExtra("pdfObject"));
                setPdf(pdfData);

            } catch (JSONException e) {
            }

        } else if(in.getStringExtra("from").equalsIgnoreCase("image")){
            try {
                JSONArray jsonArray = new JSONArray(in.getStringExtra("imageObject"));
                Log.e(TAG, "onCreate: "+in.getStringExtra("imageObject"));
                setImages(jsonArray);
            } catch (JSONException e) {

            }
        }
    }


    private void initViews(){
        imageViewRecyclerview = (RecyclerView) findViewById(R.id.imageViewRecyclerview);
    }

    /**
     * Differs from setPdf only in the mode string given to ImageViewAdapter, "image" instead of
     * "pdf".
     */
    private void setImages(JSONArray jsonArray){
        imageViewAdapter=new ImageViewAdapter(this, jsonArray, "image");
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        imageViewRecyclerview.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the adapter's contents do not change the list's own
        // size.
        imageViewRecyclerview .setHasFixedSize(true);
        imageViewRecyclerview.setFocusable(false);
        imageViewRecyclerview.setAdapter(imageViewAdapter);

    }


    private void setPdf(JSONArray pdfData) {
        imageViewAdapter=new ImageViewAdapter(this, pdfData, "pdf");
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        imageViewRecyclerview.setLayoutManager(layoutManager);
        imageViewRecyclerview .setHasFixedSize(true);
        imageViewRecyclerview.setFocusable(false);
        imageViewRecyclerview.setAdapter(imageViewAdapter);

    }
}
