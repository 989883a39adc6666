/*
 * Shows a titleless dialog from the key_hints_dialog layout, full width and as tall as its
 * content, centered on a transparent background. The layout's closeButton view closes it. Each
 * call builds and shows a new dialog and keeps no reference to it.
 */
package com.privelio.twelfthapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.privelio.twelfthapp.R;

public class KeyDetailsDialog {

    public static void showDialog(Context mcontext) {
        final Dialog keyHintsDialog = new Dialog(mcontext);
        keyHintsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        keyHintsDialog.setContentView(R.layout.key_hints_dialog);

        keyHintsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent window background lets only the layout's own drawing show.
        keyHintsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        keyHintsDialog.getWindow().setGravity(Gravity.CENTER);

        // The cast requires closeButton to be a RelativeLayout in the layout.
        RelativeLayout closeButton = (RelativeLayout) keyHintsDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyHintsDialog.dismiss();
            }
        });
        keyHintsDialog.show();
    }
}
