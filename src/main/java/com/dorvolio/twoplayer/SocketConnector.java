/*
 * Opens a TCP socket to DummyClientReceiver.SERVER_IP on port 8888 and wraps its streams in a line
 * reader and an auto-flushing writer. send writes one line and receive reads one line.
 * socketConnect must be called first, since both methods use the streams it sets.
 */
package com.dorvolio.twoplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * One line-based link to the two-player server, the same server and port DummyClientReceiver
 * connects to.
 */
public class SocketConnector {
    Socket clientSocket;
    BufferedReader in;
    PrintWriter out;

    public void socketConnect() throws IOException {
        clientSocket = new Socket(DummyClientReceiver.SERVER_IP, 8888);
        in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        // The second argument turns on autoflush, so each println reaches the server at once
        // without a separate flush call.
        out = new PrintWriter(clientSocket.getOutputStream(), true);
    }

    public void send(String message) {
        out.println(message);
    }

    public String receive() throws IOException {
        // Blocks until a full line arrives, and returns null once the server closes its side of
        // the stream.
        return in.readLine();
    }
}
