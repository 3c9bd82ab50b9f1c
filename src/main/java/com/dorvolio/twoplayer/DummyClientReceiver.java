/*
 * Console client for the other side of a game that opens its own socket instead of using
 * SocketConnector. After sending the username it prints two server lines, then shows a request
 * line, answers it with a typed line and sends the request back. The next line gives its colour,
 * and moves alternate until "checkmate" arrives or is typed.
 */
package com.dorvolio.twoplayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Scanner;

class DummyClientReceiver{
    /**
     * The server host comes from the twoplayer.server system property, with a fixed fallback when
     * it is unset.
     */
    final static String SERVER_IP = System.getProperty("twoplayer.server", "203.0.113.24");
    
    public static void main(String[] args) throws Exception {
        new DummyClientReceiver().clientReceiver();
    }

    public void clientReceiver() throws Exception {
            
        Scanner scan = new Scanner(System.in);
            
        Socket clientSocket = new Socket(SERVER_IP, 8888);
        BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        // Autoflush is on, so each println reaches the server at once and the blocking reads below
        // get their answers.
        PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);

        System.out.println("Enter your username:");
        String reply = scan.nextLine(); //Username
        
        out.println(reply);
        
        System.out.println(in.readLine());
        
        System.out.println(in.readLine());
        
        String request = in.readLine();

        System.out.println(request);

        reply = scan.nextLine();
        out.println(reply);
        // The request is echoed back after the typed answer, so the server receives both in this
        // order.
        out.println(request);
        
        reply = in.readLine();
        
        if(reply.equalsIgnoreCase("white")) {
            System.out.println("White begins. Your move?");
            reply = scan.nextLine();
            out.println(reply);
        }
        
        reply = in.readLine();
        while(!(reply.equalsIgnoreCase("checkmate"))) {
            
            System.out.println("Opponent:" + reply);
            System.out.println("Your move?");
                
            reply = scan.nextLine();
            out.println(reply);
            
            if(reply.equalsIgnoreCase("checkmate")) {
                    System.out.println("You win!");
                    break;
            }
                
            reply = in.readLine();
        }
        
        System.out.println("Checkmate!");

        out.close();
        in.close();
        clientSocket.close();
    
    }
}
