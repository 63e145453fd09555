/*
 * Connects, or reuses, the shared socket of the given MainActivity, then reads it until the server
 * ends the stream, passing each chunk to onDataReceived. The page learns of connect and close
 * through notifyNativeConnect and notifyNativeClose. mainActivity, with its host and port, must be
 * set before run is called.
 */
package com.fenvedex.okey;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

class ReconnectRunnable implements Runnable {
        MainActivity mainActivity;

        @Override
        public void run() {
            try {
                // An existing socket is kept, so callers must null it first to force a fresh
                // connection.
                if(mainActivity.socket == null) {
                    mainActivity.socket = new Socket(mainActivity.host, mainActivity.port);
                    mainActivity.socket.setTcpNoDelay(true);
                    mainActivity.socket.setKeepAlive(true);
                }


                mainActivity.reader = new BufferedReader(new InputStreamReader(mainActivity.socket.getInputStream()));
                mainActivity.writer = new DataOutputStream(mainActivity.socket.getOutputStream());
                System.out.println("Waiting... connection:");

                mainActivity.notifyNativeConnect();


                char[] buffer = new char[mainActivity.bufferSize];

                int read;

                // Only the first read chars are used, since the reused buffer still holds older
                // chars past that point.
                while ((read = mainActivity.reader.read(buffer)) != -1) {
                    if (read != -1) {
                        String data = new String(buffer).substring(0, read);
                        mainActivity.onDataReceived(data);
                    }


                }
                mainActivity.notifyNativeClose();
                return;

            } catch (IOException e) {
                e.printStackTrace();

                mainActivity.logDebug("Error:" + e.toString());
                mainActivity.showToast("Baglanti hatasi:" + e.toString());
                System.out.print(e);

            } catch (Exception e) {

                e.printStackTrace();
                System.out.print(e);
                mainActivity.showToast("Baglanti hatasi:" + e.toString());
            }
            // Reached after either exception, so the page hears of the close even when connecting
            // fails.
            mainActivity.notifyNativeClose();

        }
    }
