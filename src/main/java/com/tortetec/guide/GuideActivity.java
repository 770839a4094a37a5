/*
 * Shows the guide screen by swapping fragments into one placeholder, chosen by the selected radio
 * tab and by the result of the last connection check. onResume reruns the check while the camera
 * tab is active. The check runs on a worker thread, stores the SSID and isConnected, and then
 * switches to the connected fragment on the UI thread. The album tab receives whatever isConnected
 * holds when that tab is selected.
 */
package com.tortetec.guide;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tortetec.base.BaseFragment;
import com.tortetec.example.R;
import com.tortetec.function.NVTKitModel;
import com.tortetec.util.WifiAPUtil;

import java.util.Map;

public class GuideActivity extends AppCompatActivity {


    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        progressBar = findViewById(R.id.progressBar);
        // The disconnected fragment is shown first; a successful check started from onResume
        // replaces it.
        getSupportFragmentManager().beginTransaction().replace(R.id.guide_place_holder , new GuideDisconnectedFragment()).commit();
        bindListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the camera tab rechecks, so resuming on the album tab keeps the earlier state.
        if (tab == R.id.guide_camera_rb) {
            checkConnection();
        }
    }

    /**
     * Written by the worker thread in checkConnection and read on the UI thread by the tab
     * listener. A failed check clears the connected state; the earlier SSID remains.
     */
    private String ssID = null;
    private boolean isConnected = false;
    /**
     * Starts on the camera tab, matching the fragment placed in onCreate, so the first onResume
     * runs the check.
     */
    private int tab = R.id.guide_camera_rb;

    private void bindListener() {
        RadioGroup radioGroup = findViewById(R.id.guide_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // The chosen tab is remembered so that onResume rechecks only while the camera tab
                // is shown.
                tab = checkedId;
                BaseFragment fragment ;
                if (checkedId == R.id.guide_camera_rb) {
                    if (isConnected) {
                        fragment = GuideConnectedFragment.getInstance(ssID);
                    }
                    else {
                        fragment = new GuideDisconnectedFragment();
                    }
                }
                else {
                    fragment = AlbumFragment.getInstance(isConnected);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.guide_place_holder , fragment).commit();
            }
        });
    }



    /**
     * Without Wi-Fi, this only shows a toast and changes no state. With Wi-Fi, the progress bar
     * appears and the query runs on a new thread, and every path ends by hiding the bar on the UI
     * thread.
     */
    void checkConnection() {
        WifiAPUtil wifiAPUtil = new WifiAPUtil(GuideActivity.this);
        if (wifiAPUtil.isWiFiEnabled()) {
            progressBar.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    boolean connected = NVTKitModel.isConnected();
                    Log.d("GuideActivity", "isConnected: " + connected);
                    if (connected) {
                        Map<String, Object> mapSsid = NVTKitModel.qrySSID();
                        Object ssid = mapSsid == null ? null : mapSsid.get("ssid");
                        // The map's "ssid" entry must be a String. No reply, or a missing or
                        // non-string value, only hides the bar and leaves the connected fragment
                        // unshown.
                        if (ssid != null && ssid instanceof String) {
                            ssID = (String) ssid;
                            isConnected = true;
                            showOnCameraTab(GuideConnectedFragment.getInstance(ssID));
                        } else {
                            hideProgressBar();
                        }
                    } else {
                        isConnected = false;
                        showOnCameraTab(new GuideDisconnectedFragment());
                    }
                }
            }.start();
        }
        else {
            Toast.makeText(GuideActivity.this, "WiFi is not connected. ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the bar and shows the check's page if the camera tab is still chosen. Fragment
     * transactions and view changes must happen on the UI thread, which is why they are posted
     * with runOnUiThread; the screen may have been left meanwhile, so its saved state may miss
     * the page, which the next resume's check shows again.
     */
    private void showOnCameraTab(final BaseFragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if (tab == R.id.guide_camera_rb) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.guide_place_holder , fragment).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Can be called from any thread, because the hide is posted to the UI thread.
     */
    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
