/*
 * Activities extending this call LocaleUtils.updateConfig on themselves at construction, ahead of
 * onCreate.
 */
package com.privelio.twelfthapp.utils.language;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public BaseActivity() {

        LocaleUtils.updateConfig(this);
    }
}
