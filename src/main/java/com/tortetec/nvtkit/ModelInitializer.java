/*
 * Runs when an NVTKitModel is made: checks that the camera is a genuine one (when DeviceVerifier
 * is enabled) and records the outcome as the model's init state, then probes which heartbeats the
 * camera supports.
 */
package com.tortetec.nvtkit;

import com.tortetec.util.Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

class ModelInitializer implements Runnable {
    final NVTKitModel model;

    ModelInitializer(NVTKitModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        // After a rejection the client refuses every request, so the camera stays rejected.
        int result = !DeviceVerifier.available ? DeviceVerifier.RESULT_REJECTED
                : DeviceVerifier.isEnabled() ? DeviceVerifier.verifyDevice() : DeviceVerifier.RESULT_OK;
        switch (result) {
            case DeviceVerifier.RESULT_OK:
                NVTKitModel.state = NVTKitModel.INIT_SUCCESS;
                break;
            case DeviceVerifier.RESULT_REJECTED:
                NVTKitModel.state = NVTKitModel.INIT_FAIL_BAD_COMMAND;
                break;
            case DeviceVerifier.RESULT_CHECK_FAILED:
                NVTKitModel.state = NVTKitModel.INIT_FAIL_UNKNOWN_DEVICE;
                break;
            default:
                NVTKitModel.state = NVTKitModel.INIT_FAIL_CONNECTION_FAIL;
                break;
        }
        NVTKitModel.isHeartbeatAble = NvtKitClient.getCmd3016Status() != null;
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(Util.getDeciceIP(), 3333), 2000);
            NVTKitModel.isSocketHeartbeatAble = true;
        } catch (IOException e) {
            NVTKitModel.isSocketHeartbeatAble = false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
