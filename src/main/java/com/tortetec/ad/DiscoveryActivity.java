/*
 * Shows a scrolling list of ads that arrive over time. onCreate attaches the adapter to the
 * RecyclerView and starts a background loop that creates agents, each given the one shared
 * listener. Each ad that reports loaded is appended to the adapter and drawn by BaseViewHolder,
 * with rows alternating between a large and a regular layout. The destroyed flag, set in
 * onDestroy, is what stops the loop from creating more agents.
 */
package com.tortetec.ad;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortetec.base.BaseActivity;
import com.tortetec.example.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryActivity extends BaseActivity {

  private static final String TAG = "Discovery";

  /**
   * Read by the loader thread before each new agent is made; once it is true, no further agents
   * are created.
   */
  private boolean hasBeenDestroyed = false;
  private AdAdapter mAdapter = new AdAdapter();
  /**
   * Shared by every agent; only a successful load changes the list, while errors and clicks are
   * ignored.
   */
  private AbsAdsAgent.AdListener adListener = new AbsAdsAgent.AdListener() {
    @Override
    public void onError(AbsAdsAgent agent, String error) {

    }

    @Override
    public void onAdLoaded(AbsAdsAgent agent) {
      mAdapter.add(agent);
    }

    @Override
    public void onAdClicked(AbsAdsAgent agent) {

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_discovery);
    setTitle("Discovery");

    RecyclerView recyclerView = findViewById(R.id.ads);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(mAdapter);

    // Ten agents, spaced about one second apart, so the full run takes about ten seconds.
    loadAds(10);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    hasBeenDestroyed = true;
  }

  /**
   * Runs on a background thread and loads at most count ads, one a second, ending early once the
   * activity is destroyed.
   */
  private void loadAds(final int count) {
    new Thread() {
      @Override
      public void run() {
        for (int i = 0; i < count; i++) {
          // Checked once per pass, before an agent is created, so a destroy that happens during
          // the pause takes effect on the next pass.
          if (hasBeenDestroyed) {
            break;
          }
          AbsAdsAgent agent = new StandInAdsAgent();
          agent.setAdListener(adListener);
          agent.loadAd();

          try {
            // The pause spaces out agent creation; an interrupt is only logged and the loop
            // carries on.
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

        }
      }
    }.start();
  }

  class AdAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<AbsAdsAgent> mData;

    public AdAdapter() {
      mData = new ArrayList();
    }

    public void add(AbsAdsAgent item) {
      mData.add(item);
      // Redraws the whole list each time an ad arrives.
      notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
      // Even positions give type 0, which inflates the large layout, and odd positions give type
      // 1, the regular one; for example, position 3 gives 1.
      return position % 2;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(DiscoveryActivity.this);
      return new BaseViewHolder(inflater.inflate(viewType == 0 ? R.layout.item_ad_large : R.layout.item_ad_regular, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
      holder.bindData(mData.get(position));
    }

    @Override
    public int getItemCount() {
      return mData.size();
    }
  }

  class BaseViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTv, sloganTv, descTv;
    private ImageView icon, image;

    public BaseViewHolder(View itemView) {
      super(itemView);

      // Both row layouts must hold all five ids, because a single holder type serves both.
      titleTv = itemView.findViewById(R.id.app_ad_name);
      sloganTv = itemView.findViewById(R.id.app_ad_slogan);
      descTv = itemView.findViewById(R.id.app_ad_desc);
      icon = itemView.findViewById(R.id.app_ad_icon);
      image = itemView.findViewById(R.id.app_ad_image);
    }

    /**
     * Fills the text and image fields and registers the whole row so the agent handles its
     * interactions.
     */
    public void bindData(AbsAdsAgent ad) {
      titleTv.setText(ad.getAdTitle());
      sloganTv.setText(ad.getAdSubtitle());
      descTv.setText(ad.getAdDescription());
      ImageLoader.getInstance().displayImage(ad.getAdIconUrl(), icon);
      ImageLoader.getInstance().displayImage(ad.getAdImageUrl(), image);

      ad.registerViewForInteraction(itemView);
    }
  }

}
