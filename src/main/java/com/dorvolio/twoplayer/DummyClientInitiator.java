/*
 * Console test client for the two-player server, talking through a SocketConnector. It sends a
 * typed username and prints the reply, sends two more typed lines, then waits for a verdict. On
 * "colourSelection" it sends the chosen colour and alternates moves with the opponent until either
 * side sends "checkmate"; any other verdict is printed as a rejection.
 */
package com.dorvolio.twoplayer;

import java.util.Scanner;

class DummyClientInitiator {
    
    public static void main(String[] args) throws Exception {
        new DummyClientInitiator().clientInitiator();
    }

    public void clientInitiator() throws Exception {
        
        Scanner scan = new Scanner(System.in);
        SocketConnector so = new SocketConnector();
        
        so.socketConnect();
        
        System.out.println("Enter your username");
        String reply = scan.nextLine();
        
        
        so.send(reply);
        
        reply = so.receive();
        System.out.println(reply);
        
        System.out.println("What to tell the server?");

        // Both typed lines go out back to back, with no reply read between them.
        reply = scan.nextLine();
        
        so.send(reply);
        
        reply = scan.nextLine();
        
        so.send(reply);
        
        reply = so.receive();
        
        if (reply.equalsIgnoreCase("colourSelection")){
            System.out.println(reply);
            
            String colour = scan.nextLine();
            
            so.send(colour);
            
            // Only white moves before the first receive; black starts by waiting for the opponent.
            if(colour.equalsIgnoreCase("white")) {
                System.out.println("White begins. Your move?");
                reply = scan.nextLine();
                so.send(reply);
            }
            
            reply = so.receive();
            
            while(!(reply.equalsIgnoreCase("checkmate"))) {
                
                System.out.println("Opponent: " + reply);
                System.out.println("Your move?");
                
                reply = scan.nextLine();
                so.send(reply);
                
                if(reply.equalsIgnoreCase("checkmate")) {
                    System.out.println("You win!");
                    break;
                }
                
                reply = so.receive();
            }
            
            System.out.println("Checkmate!");
            
            
        } else {
            System.out.println("Rejected - " + reply);
        }
        
        // Closes SocketConnector's writer, reader and socket directly, in that order.
        so.out.close();
        so.in.close();
        so.clientSocket.close();
            
    }
}
