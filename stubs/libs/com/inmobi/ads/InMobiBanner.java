// Stand-in for the InMobi banner view (not served here): plain, loads and shows nothing and
// reports nothing to its listener.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public class InMobiBanner extends View {

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void load() {
    }

    public void setListener(BannerAdListener listener) {
    }

    public interface BannerAdListener {

        void onAdLoadSucceeded(InMobiBanner inMobiBanner);

        void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus);

        void onAdDisplayed(InMobiBanner inMobiBanner);

        void onAdDismissed(InMobiBanner inMobiBanner);

        void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map);

        void onUserLeftApplication(InMobiBanner inMobiBanner);

        void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map);
    }
}
