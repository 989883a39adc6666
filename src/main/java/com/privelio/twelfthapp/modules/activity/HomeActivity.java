/*
 * Swaps one of four tab fragments into homeFrame and highlights the matching label. onCreate picks
 * the first tab from the launch intent, and each bottom button then calls the shared showTab with
 * a fresh fragment and its label. The label views are shared state across tabs: showTab greys all
 * four before colouring the chosen one, so exactly one is highlighted at a time. initViews must
 * run before setListener and showTab, since both use the view fields it fills.
 */
package com.privelio.twelfthapp.modules.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.fragment.FilesFragment;
import com.privelio.twelfthapp.fragment.HomeFragment;
import com.privelio.twelfthapp.fragment.OfflineFragment;
import com.privelio.twelfthapp.fragment.SettingsFragment;
import com.privelio.twelfthapp.utils.language.BaseActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts the Home, Files, Offline and Settings tabs behind four bottom buttons. The extra pdf "1"
 * opens Files, from "maintenance" opens Offline, anything else opens Home.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Tap targets; each one only triggers showTab and holds no state of its own.
     */
    private RelativeLayout homeButton, filesButton, offlineButton, settingsButton;
    /**
     * Tab labels whose colour marks the current tab.
     */
    private TextView homeText, filesText, offlineText, settingsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        initViews();
        setListener();

        Intent intent = getIntent();
        // The "pdf" check comes first, so an intent that carries both pdf "1" and from
        // "maintenance" opens Files. A missing extra gives null, which never matches, and falls
        // through to Home.
        if ("1".equals(intent.getStringExtra("pdf"))) {
            showTab(new FilesFragment(), filesText);
        } else if ("maintenance".equals(intent.getStringExtra("from"))) {
            showTab(new OfflineFragment(), offlineText);
        } else {
            showTab(new HomeFragment(), homeText);
        }
    }

    /**
     * Greys every label, then colours the selected one, so the previously highlighted tab never
     * stays coloured.
     */
    private void showTab(Fragment fragment, TextView selectedText) {
        homeText.setTextColor(Color.DKGRAY);
        filesText.setTextColor(Color.DKGRAY);
        offlineText.setTextColor(Color.DKGRAY);
        settingsText.setTextColor(Color.DKGRAY);
        selectedText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        // replace drops whatever fragment sat in homeFrame. Each tap builds a new fragment, so a
        // tab's state is not kept when you switch away and back.
        getSupportFragmentManager().beginTransaction().replace(R.id.homeFrame, fragment).commit();
    }

    private void setListener() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new HomeFragment(), homeText);
            }
        });
        filesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new FilesFragment(), filesText);
            }
        });
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new OfflineFragment(), offlineText);
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new SettingsFragment(), settingsText);
            }
        });
    }

    private void initViews() {
        homeButton = findViewById(R.id.homeButton);
        filesButton = findViewById(R.id.filesButton);
        offlineButton = findViewById(R.id.offlineButton);
        settingsButton = findViewById(R.id.settingsButton);
        homeText = findViewById(R.id.homeText);
        filesText = findViewById(R.id.filesText);
        offlineText = findViewById(R.id.offlineText);
        settingsText = findViewById(R.id.settingsText);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
