/*
 * Opens a blocking socket to serverAddress and serverPort, which must both be set before connect
 * is called. It reports everything through one listener on the calling thread. The socket closes
 * when the read loop ends or an I/O error is thrown, and errors are only printed.
 */
package com.fenvedex.okey;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;

// Connects to the game server and hands on "jsOnConnect" once connected, then what it reads until the server closes.
public class TcpClient {

    public interface OnMessageReceived {
        void onMessage(String message);
    }

    public String serverAddress;
    public int serverPort;
    private final OnMessageReceived listener;

    public TcpClient(OnMessageReceived listener) {
        this.listener = listener;
    }

    public void connect() {
        try (Socket socket = new Socket(serverAddress, serverPort)) {
            listener.onMessage("jsOnConnect");

            Reader reader = new InputStreamReader(socket.getInputStream());
            char[] buffer = new char[4096];
            int read;
            // Each chunk is handed on as soon as it is read, so one server message may arrive
            // split across calls, or several may arrive in one call. read returns -1 only once the
            // server closes the stream.
            while ((read = reader.read(buffer)) != -1) {
                listener.onMessage(new String(buffer, 0, read));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
