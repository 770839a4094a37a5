/*
 * Watches the player while it reports playing and restarts it on a timer or when the system log
 * shows trouble. Each tick sleeps 50 ms, and every 100 ticks (about 5 s) it dumps the full logcat
 * and looks for phrases about dropped frames, a late clock or a failed connection. It then clears
 * the log so the next check sees only new lines. Problems use up a tolerance budget in
 * NvtKitClient.maxShift, which is filled from shiftOffset at the start and after each restart
 * caused by a problem.
 */
package com.tortetec.nvtkit;

import com.tortetec.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.videolan.libvlc.VlcEngine;

class PlayerWatchdog implements Runnable{
	    public void run() {
	        NvtKitClient.maxShift = NvtKitClient.shiftOffset;
	        int sleepCount = 0;
	        boolean restartDue = false;
	        int logCount = 0;
	        while (VlcEngine.isPlay()) {
	            try {
	                Thread.sleep(50);
	                ++logCount;
	                // 1200 ticks of 50 ms is about 60 s, and the restart happens at the next log
	                // check. The count resets to 1, not 0, so later periods are 1199 ticks.
	                if (++sleepCount >= 20 * 60) {
	                    sleepCount = 1;
	                    restartDue = true;
	                }
	                if (logCount >= 100) {
	                    logCount = 0;
	                    if (VlcEngine.isPlay()) {
	                        Process process = Runtime.getRuntime().exec("logcat -d *:V");
	                        BufferedReader bufferedReader = new BufferedReader(
	                                new InputStreamReader(process.getInputStream()));

	                        StringBuilder log = new StringBuilder();
	                        String line = "";
	                        while ((line = bufferedReader.readLine()) != null) {
	                            log.append(line);
	                        }
	                        bufferedReader.close();
	                        process.destroy();

	                        String string = log.toString();
	                        boolean droppingFrames = Util.isContainExactWord(string, "dropping frame");
	                        boolean pcrTooLate = Util.isContainExactWord(string, "PCR  is called too late");
	                        boolean connectFailed = Util.isContainExactWord(string, "Failed to connect with");
	                        if (droppingFrames | pcrTooLate | connectFailed | restartDue) {
	                            // A due timed restart wins over any log findings, leaves maxShift
	                            // unchanged and skips the log clear.
	                            if (restartDue) {
	                                VlcEngine.restartPlayer();
	                                restartDue = false;
	                                // periodic restart leaves the log uncleared
	                                continue;
	                            } else {
	                                // With shiftOffset 2, the first two problem checks take
	                                // maxShift to 1 and then 0, and the third restarts the player
	                                // and refills it to 2.
	                                if (NvtKitClient.maxShift > 0) {
	                                    --NvtKitClient.maxShift;
	                                } else {
	                                    NvtKitClient.maxShift = NvtKitClient.shiftOffset;
	                                    VlcEngine.restartPlayer();
	                                }
	                            }
	                        } 
	                       
	                        Process clear = Runtime.getRuntime().exec("logcat -c");
	                        // Waiting for the clear to finish keeps the next dump from holding
	                        // lines that were already judged.
	                        clear.waitFor();
	                        clear.destroy();
	                    } else {
	                        // If playback stopped between ticks, the watchdog ends here without a
	                        // final check.
	                        break;
	                    }
	                }
	            } catch (IOException ioe) {
	                ioe.printStackTrace();
	            } catch (InterruptedException ie) {
	                ie.printStackTrace();
	            }
	        }
	    }
}
