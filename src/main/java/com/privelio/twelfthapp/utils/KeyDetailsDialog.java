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
        final Dialog unlockChapterDialog = new Dialog(mcontext);
        unlockChapterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        unlockChapterDialog.setContentView(R.layout.key_hints_dialog);

        unlockChapterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        unlockChapterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlockChapterDialog.getWindow().setGravity(Gravity.CENTER);

        RelativeLayout closeButton = (RelativeLayout) unlockChapterDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockChapterDialog.dismiss();
            }
        });
        unlockChapterDialog.show();
    }
}
