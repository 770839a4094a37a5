/*
 * Describes one ad source: it loads an ad, reports the outcome through AdListener, exposes text
 * and image URLs for display, and attaches to or detaches from the view that shows it.
 */
package com.tortetec.ad;

import android.view.View;

public interface AbsAdsAgent {

  void loadAd();
  void setAdListener(AdListener listener);
  void onAdDisplayed();
  String getAdTitle();
  String getAdSubtitle();
  String getAdDescription();
  String getAdIconUrl();
  String getAdImageUrl();
  void registerViewForInteraction(View v);
  void unregisterView();

  public interface AdListener {

    void onError(AbsAdsAgent agent, String error);

    void onAdLoaded(AbsAdsAgent agent);
    void onAdClicked(AbsAdsAgent agent);
  }
}
