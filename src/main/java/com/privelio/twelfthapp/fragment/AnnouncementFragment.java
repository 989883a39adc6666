/*
 * Shows one announcement page with a title, a description and an image, all read from the argument
 * bundle that newInstance fills. If the page's type is independence, the image is a bundled
 * drawable. Every other type loads its image from the link with Glide.
 */
package com.privelio.twelfthapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privelio.twelfthapp.R;

public class AnnouncementFragment extends Fragment {

    private static final String titleFrag = "title";
    private static final String linkFrag = "link";
    private static final String descriptionFrag = "description";
    private static final String typeFrag = "type";

    /**
     * Use this factory rather than a constructor with arguments, so that the four strings travel
     * in the arguments bundle and are still there when the system recreates the fragment.
     */
    public static AnnouncementFragment newInstance(String title, String description, String link,String type) {
        AnnouncementFragment fragment = new AnnouncementFragment();
        Bundle bundle = new Bundle();
        bundle.putString(titleFrag, title);
        bundle.putString(descriptionFrag, description);
        bundle.putString(linkFrag, link);
        bundle.putString(typeFrag, type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.announcement_fragment, container, false);
        final TextView titleText = rootView.findViewById(R.id.titleText);
        final TextView descriptionText = rootView.findViewById(R.id.descriptionText);

        descriptionText.setText(getArguments().getString(descriptionFrag));
        titleText.setText(getArguments().getString(titleFrag));

        ImageView image = rootView.findViewById(R.id.pagerImage);

        // Any casing of the type takes this branch, for example Independence or INDEPENDENCE.
        if (getArguments().getString(typeFrag).toLowerCase().equalsIgnoreCase("independence")){
            image.setImageDrawable(getResources().getDrawable(R.drawable.independence));
        }else{
            // The discount drawable is shown while the image at the link is loading.
            Glide.with(getActivity()).load(getArguments().getString(linkFrag)).placeholder(R.drawable.discount).into(image);
        }


        return rootView;
    }
}
