/*
 * The guide's page when no camera answers: how to connect the phone to the camera.
 */
package com.tortetec.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortetec.base.BaseFragment;
import com.tortetec.example.R;

public class GuideDisconnectedFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_disconnected, container, false);
    }
}
