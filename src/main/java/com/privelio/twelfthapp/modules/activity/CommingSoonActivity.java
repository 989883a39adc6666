/*
 * Shows the static coming-soon layout with no further logic; it extends AppCompatActivity directly
 * rather than BaseActivity.
 */
package com.privelio.twelfthapp.modules.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privelio.twelfthapp.R;

public class CommingSoonActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comming_soon);
    }
}
