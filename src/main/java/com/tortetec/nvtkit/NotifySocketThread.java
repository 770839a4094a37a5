/*
 * Background loop that keeps a TCP connection to the device and passes its notification text to
 * NvtKitClient.handler as messages with what set to 1. State is shared through NvtKitClient's
 * static socket, handler and listening fields. The loop runs only while listening is true, so it
 * must be set before run starts, and clearing it elsewhere ends the loop. run clears it when it
 * stops and closes the socket.
 */
package com.tortetec.nvtkit;

import android.os.Message;
import android.util.Log;

import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

class NotifySocketThread implements Runnable{
	    public void run() {
	        byte buffer[] = new byte[1024];
	        try {
	            // If the connection fails, the handler is told when one is set and the thread ends
	            // before the loop.
	            NvtKitClient.socket = new Socket( Util.getDeciceIP()+"", 3333 );
	        } catch (IOException e) {
	            if (NvtKitClient.handler != null) {
	                Message message = NvtKitClient.handler.obtainMessage(1, "qwer HB init fail");
	                NvtKitClient.handler.sendMessage(message);
	            }
	            e.printStackTrace();
	            NvtKitClient.listening = false;
	            return;
	        }
	        try {
				// If this fails, listening is cleared, so the loop is skipped but the socket is
				// still closed below.
				NvtKitClient.socket.setSendBufferSize(20);
			} catch (SocketException e1) {
				e1.printStackTrace();
				NvtKitClient.listening = false;
			}
	        InputStream in;
	        int cnt_autotest = 0;
	        try {
	            in = NvtKitClient.socket.getInputStream();
	            // Polls available() with no sleep, so the thread spins while nothing arrives. read
	            // is only called when bytes are waiting, so it does not block and listening is
	            // checked again between reads.
	            while ( NvtKitClient.listening ) {
	                if ( in.available() > 0 ) {
	                    // Each read takes at most 1024 bytes and is handled as one event, whether
	                    // it holds part of a notification or several.
	                    int numOfRead = in.read(buffer);
	                    
	                    String event = new String(buffer, 0, numOfRead );
	                    // With no handler set, incoming data is read and dropped.
	                    if (NvtKitClient.handler != null) {
	                        if (Util.isContainExactWord(event, "AutoTest")) {
	                            ++cnt_autotest;
	                            String status = NvtKitClient.buildParamString(event);
	                            Message message = NvtKitClient.handler.obtainMessage(1, status);
	                            NvtKitClient.handler.sendMessage(message);
	                        } else {
	                            // Any text without the AutoTest word must parse to a status;
	                            // otherwise the break below ends listening and closes the
	                            // connection.
	                            ParseResult result = NvtKitClient.parseResult(event);
	                            if (result != null && result.getStatus() != null) {
	                                Message message = NvtKitClient.handler.obtainMessage(1, result.getStatus());
	                                NvtKitClient.handler.sendMessage(message);
	                            } else {
	                                break;
	                            }
	                        }
	                    }
	                }
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            NvtKitClient.listening = false;
	           
	        }

	        try {
	            // the streams are not handed out once the socket is shut down
	            InputStream _in = NvtKitClient.socket.getInputStream();;
	            OutputStream _out = NvtKitClient.socket.getOutputStream();;
	            // Both directions are shut down before the streams and the socket are closed.
	            NvtKitClient.socket.shutdownInput();
	            NvtKitClient.socket.shutdownOutput();
	            _in.close();
	            _out.close();
	            NvtKitClient.socket.close();
	        } catch (IOException e1) {
	            e1.printStackTrace();
	            NvtKitClient.listening = false;
	           
	        }

	        android.util.Log.e("NotifySocket", " NotifySocket closed: " + NvtKitClient.socket.isClosed());
	        // Cleared on every path that reaches here, so later code sees the thread as stopped.
	        NvtKitClient.listening = false;
	        
	    }
}
