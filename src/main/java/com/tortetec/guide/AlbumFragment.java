/*
 * The guide's album page: the camera's media, open only while the camera is connected, and the
 * media already downloaded to the phone.
 */
package com.tortetec.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortetec.base.BaseFragment;
import com.tortetec.example.LocalFilesActivity;
import com.tortetec.example.R;
import com.tortetec.example.RemoteCamActivity;

public class AlbumFragment extends BaseFragment {

    private static final String CONNECTED = "connected";

    /**
     * The flag travels in the arguments Bundle, which Android keeps when it recreates the fragment
     * through its no-argument constructor; a field would be lost then.
     */
    public static AlbumFragment getInstance(boolean connected) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putBoolean(CONNECTED, connected);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        View cameraMedia = view.findViewById(R.id.album_camera_media);
        // This needs getInstance: a fragment made with the bare constructor has no arguments, and
        // this line then throws. The flag is read once, when the view is built, and touches on a
        // disabled view do not reach its click listener.
        cameraMedia.setEnabled(getArguments().getBoolean(CONNECTED));
        cameraMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RemoteCamActivity.class));
            }
        });
        view.findViewById(R.id.album_local_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local media can be opened whether or not the camera is connected.
                startActivity(new Intent(getActivity(), LocalFilesActivity.class));
            }
        });
        return view;
    }
}
