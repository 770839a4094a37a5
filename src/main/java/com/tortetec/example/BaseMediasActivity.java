/*
 * A media screen: photo and video lists in two tabs of a pager, a loading indicator, and the
 * selection bar (multi_selection_lyt), hidden until a subclass shows it, whose buttons call the
 * subclass's download, delete and close. The screen receives EventBus events while it is alive.
 */
package com.tortetec.example;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tortetec.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMediasActivity extends BaseActivity {

    private static final String[] TABS = {"PHOTOS", "VIDEOS"};

    private View loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medias);
        loading = findViewById(R.id.loading);
        final RecyclerView[] lists = {new RecyclerView(this), new RecyclerView(this)};
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return lists.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(lists[position]);
                return lists[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
        EventBus.getDefault().register(this);
        initAllList(lists[0], lists[1]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void setLoading(boolean isLoading) {
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets up the photo list (first tab) and the video list (second tab).
     */
    protected abstract void initAllList(RecyclerView photos, RecyclerView videos);

    protected abstract void onPageChanged(int position);
}
