/*
 * Shows one page of a pager: a title, a description, an image loaded from a URL and a button that
 * opens a link. newInstance stores the four values in the fragment's arguments Bundle, and
 * onCreateView reads them back by the same keys, so the values are kept when the framework
 * re-creates the fragment.
 */
package com.privelio.twelfthapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privelio.twelfthapp.R;

public class PagerFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read in onCreateView; both sides must use the same
     * constants.
     */
    private static final String titleFrag = "title";
    private static final String descriptionFrag = "description";
    private static final String imageUrlFrag = "imageUrl";
    private static final String linkFrag = "link";

    /**
     * onCreateView reads every value from getArguments(), so instances are expected to come from
     * this factory.
     */
    public static PagerFragment newInstance(String title, String description, String imageUrl, String link) {
        PagerFragment pagerFragment = new PagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(titleFrag, title);
        bundle.putString(descriptionFrag, description);
        bundle.putString(imageUrlFrag, imageUrl);
        bundle.putString(linkFrag, link);
        pagerFragment.setArguments(bundle);
        return pagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_fragment, container, false);
        ImageView pagerImage = view.findViewById(R.id.pagerImage);
        TextView title = view.findViewById(R.id.titleText);
        TextView description = view.findViewById(R.id.descriptionText);
        Button getButton = view.findViewById(R.id.getButton);

        description.setText(getArguments().getString(descriptionFrag));
        title.setText(getArguments().getString(titleFrag));

        // Shows the logo drawable until the image at the given URL has loaded.
        Glide.with(getActivity())
                .load(getArguments().getString(imageUrlFrag))
                .placeholder(R.drawable.logo_new)
                .into(pagerImage);

        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing link or no app able to open it throws here; the exception is logged
                // and the tap has no other effect.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString(linkFrag)));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AdsFragment", "onClick: " + e.getMessage());
                }
            }
        });
        return view;
    }

}
