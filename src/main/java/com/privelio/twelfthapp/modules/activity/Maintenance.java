/*
 * Shows a maintenance screen whose two description texts come from the "desc1" and "desc2" intent
 * extras. onCreate binds the views, wires the offline downloads button, and then shows or hides
 * that button based on the saved login status before filling in the texts. The button opens
 * HomeActivity, tagged as coming from maintenance, and closes this screen.
 */
package com.privelio.twelfthapp.modules.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Maintenance extends AppCompatActivity
{
    /**
     * Filled in onCreate from the launching intent's extras.
     */
    TextView desc1Textview, desc2Textview;
    private Button offlineDownloadsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenance);
        // initViews must come first because setListener and checkLogin both use
        // offlineDownloadsButton.
        initViews();
        setListener();
        checkLogin();

        Intent intent=getIntent();
        String desc1= intent.getStringExtra("desc1");
        String desc2=intent.getStringExtra("desc2");

        desc1Textview.setText(desc1);
        desc2Textview.setText(desc2);
    }

    private void checkLogin()
    {
        SharedHelperModel sharedHelperModel = new SharedHelperModel(Maintenance.this);
        String loginStatus = sharedHelperModel.getLoginStatus();
        // Logs the status, read a second time from SharedHelperModel.
        Log.e("status", "run: " + sharedHelperModel.getLoginStatus());

        // The offline downloads button is hidden for the "0" and "" login states
        if (loginStatus.equals("0") || loginStatus.equals(""))
        {
            offlineDownloadsButton.setVisibility(View.GONE);
        } else
        {
            // Any other status, such as the "1" that ChooseMedium saves after a medium is chosen,
            // shows the button.
            offlineDownloadsButton.setVisibility(View.VISIBLE);
        }
    }

    private void setListener()
    {
        offlineDownloadsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Maintenance.this, HomeActivity.class);
                // The "from" extra tells HomeActivity that it was opened from this screen.
                intent.putExtra("from", "maintenance");
                startActivity(intent);
                // finish removes the maintenance screen, so going back from HomeActivity does not
                // return here.
                finish();
            }
        });
    }

    private void initViews()
    {
        desc1Textview=findViewById(R.id.desc1);
        desc2Textview=findViewById(R.id.desc2);
        offlineDownloadsButton = findViewById(R.id.offlineDownloadsButton);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
