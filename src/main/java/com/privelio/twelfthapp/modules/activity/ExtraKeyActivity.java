/*
 * Shows the stored keys count as "<count> Keys" and sends both the on-screen back control and the
 * system back key to a new HomeActivity, closing this screen, instead of simply popping it.
 */
package com.privelio.twelfthapp.modules.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.utils.SharedHelperModel;
import com.privelio.twelfthapp.utils.language.BaseActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Opened from the referral notification: shows the stored keys count. Back goes to the home
 * screen.
 */
public class ExtraKeyActivity extends BaseActivity {

    private TextView keysText;
    private RelativeLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_key);
        keysText = findViewById(R.id.keysText);
        backButton = findViewById(R.id.backButton);
        // The count is read once here, so a value stored while this screen is open only shows
        // after it is recreated.
        keysText.setText(new SharedHelperModel(this).getKeysCount() + " Keys");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the button and the system back key take the same
                // path.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ExtraKeyActivity.this, HomeActivity.class));
        // Finishing removes this screen from the stack, so back from HomeActivity does not lead
        // here again.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
