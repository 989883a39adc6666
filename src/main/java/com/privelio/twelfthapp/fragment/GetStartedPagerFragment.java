/*
 * Shows one onboarding page with an icon, a title and a description. Each is passed as an int
 * resource ID through the arguments bundle that newInstance builds.
 */
package com.privelio.twelfthapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelio.twelfthapp.R;

public class GetStartedPagerFragment extends Fragment {

    //Bundle keys
    private static final String ARG_SECTION_TITLE = "section-title";
    private static final String ARG_SECTION_DESCRI = "section-descri";
    private static final String ARG_SECTION_ICON = "section-icon";


    /**
     * All three values are resource IDs, not text. title and description must name string
     * resources and icon a drawable, because onCreateView passes them to setText(int) and
     * setImageResource.
     */
    public static GetStartedPagerFragment newInstance(int title, int description, int icon) {
        GetStartedPagerFragment fragment = new GetStartedPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_ICON, icon);
        bundle.putInt(ARG_SECTION_TITLE, title);
        bundle.putInt(ARG_SECTION_DESCRI, description);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is not attached to container here, because the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.get_started_pager, container, false);
        final ImageView getStartedImage = (ImageView) rootView.findViewById(R.id.getStartedImage);
        final TextView getStartedTitle = (TextView) rootView.findViewById(R.id.getStartedTitle);
        final TextView getStartedDescri = (TextView) rootView.findViewById(R.id.getStartedDescri);

        //Gets the icon from the bundle in the resId variable.
        int resId = getArguments().getInt(ARG_SECTION_ICON);

        getStartedImage.setImageResource(resId);
        getStartedTitle.setText(getArguments().getInt(ARG_SECTION_TITLE));
        getStartedDescri.setText(getArguments().getInt(ARG_SECTION_DESCRI));
        return rootView;
    }

}
