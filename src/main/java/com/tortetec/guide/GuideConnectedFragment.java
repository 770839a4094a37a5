/*
 * The guide's page when the camera answers: the camera's Wi-Fi name and the way into its live
 * view.
 */
package com.tortetec.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortetec.base.BaseFragment;
import com.tortetec.example.R;
import com.tortetec.example.VideoActivity;

public class GuideConnectedFragment extends BaseFragment {

    private static final String SSID = "ssid";

    /**
     * As with the album page, the ssid is kept in the arguments Bundle so that a recreated
     * fragment still has it.
     */
    public static GuideConnectedFragment getInstance(String ssid) {
        GuideConnectedFragment fragment = new GuideConnectedFragment();
        Bundle args = new Bundle();
        args.putString(SSID, ssid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_connected, container, false);
        ((TextView) view.findViewById(R.id.guide_ssid)).setText("Connected to " + getArguments().getString(SSID));
        view.findViewById(R.id.guide_live_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing from this fragment is passed to the live view.
                startActivity(new Intent(getActivity(), VideoActivity.class));
            }
        });
        return view;
    }
}
