/*
 * Stand-in for an ad network's agent (the ad service is not available here): loading gives a
 * plain numbered house ad at once, reported on the main thread; its icon and image are the app's
 * placeholder picture.
 */
package com.tortetec.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tortetec.example.R;

public class StandInAdsAgent implements AbsAdsAgent {

    private static int count = 0;

    private final int number;
    private AdListener listener;

    public StandInAdsAgent() {
        number = ++count;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(StandInAdsAgent.this);
            }
        });
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdDisplayed() {
    }

    @Override
    public String getAdTitle() {
        return "Sample ad " + number;
    }

    @Override
    public String getAdSubtitle() {
        return "A stand-in ad";
    }

    @Override
    public String getAdDescription() {
        return "No ad network is reachable here; this ad stands in for one.";
    }

    @Override
    public String getAdIconUrl() {
        return "drawable://" + R.drawable.placeholder;
    }

    @Override
    public String getAdImageUrl() {
        return "drawable://" + R.drawable.placeholder;
    }

    @Override
    public void registerViewForInteraction(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdClicked(StandInAdsAgent.this);
            }
        });
    }

    @Override
    public void unregisterView() {
    }
}
