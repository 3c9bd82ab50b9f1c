package com.dorvolio.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.petero.droidfish.DroidFish;
import org.petero.droidfish.GUIInterface;

	/**
	 * Reads and writes over one connected socket. counter, answer, received, ddc and the reader are
	 * static, so they are shared by all instances, including the nested ones started from run().
	 */
	public class ConnectedThread extends Thread {
	    static DroidFish droid = new DroidFish();
		private final BluetoothSocket mmSocket;
	    private final InputStream mmInStream;
	    private final OutputStream mmOutStream;
	 
	    public ConnectedThread(BluetoothSocket socket) {
	    	this.mmSocket = socket;
	        InputStream tmpIn = null;
	        OutputStream tmpOut = null;
	        
	        // Get the input and output streams, using temp objects
	        // because member streams are final
	        try {
	        	// If either getter throws, that stream and any later one stay null.
	        	System.out.println("I");
	            tmpIn = socket.getInputStream();
	            System.out.println("o");
	            tmpOut = socket.getOutputStream();
	 
	        } catch (Exception e) { 
	        	System.out.println("Huga");
	        }
	        
	        this.mmInStream = tmpIn;
	        this.mmOutStream = tmpOut;
	    }
	 
	    static String ddc = "";
	    public static void getDDC(String req) {
	    	ddc = req;
	    }
	    
	    static int counter = 0;
	    static String answer = "";
	    static String received = "";
	    // One reader per stream, so the bytes it reads ahead stay for the next pass.
	    static InputStream readFrom;
	    static BufferedReader reader;
		String value = null;
	    public boolean toRetrieve = false;
	    public boolean toRead = true;
	    private GUIInterface gui;
	    public void run() {

    	// The first run reads nothing unless getDDC set "dcc". Every later run reads, because
    	// counter is raised at the end of each pass that keeps the link.
    	if((counter!=0) || ddc.equalsIgnoreCase("dcc") ) {
			this.toRetrieve = false;
	    System.out.println("Starting");
	    try {
	    	   	
    		System.out.println("Inside try");
    		if (readFrom != mmInStream) {
    			readFrom = mmInStream;
    			reader = new BufferedReader(new InputStreamReader(mmInStream));
    		}
    		BufferedReader r = reader;
    		String line;
    		StringBuilder total = new StringBuilder();
    		if( (line = r.readLine())!=null) {
    			Log.d("Line", "" + line);
    		        total.append(line);
    		        Log.d("Total", ""+total);
    		    } else throw new IOException("closed by the board");
    		answer = line;
    		  // Keeps only ASCII letters and digits, e.g. "xe2e4z\r" becomes "xe2e4z".
    		  answer = this.recv_garbage(answer);
				boolean check_buff;
			    received = answer;
			    Log.d("Outsideeee", "buffer "+received);
			    check_buff = this.recv_check(received);
				// Messages of five or more chars are acked and lose their start and end markers.
				// Shorter ones ask for a resend, and the reply is read by a nested run on this same
				// thread.
				if(check_buff==true){
					this.sendB("xackz".getBytes());
					answer = answer.substring(1).replaceFirst("z$", "");
				}
				else{
					// Ask for the message again and read the reply on the game socket
					this.sendB("xresendz".getBytes());
					new ConnectedThread(DroidFish.mmSocket).run();
				}
			      
				  Log.d("Outsideeee", "buffer"+answer);
			      
  	} catch (IOException e) { 
  		//Connection Lost!		  			
  		System.out.println("Ex"+e.getMessage());
  		return;
  	}
  	Log.d("Answer", ""+answer);
  	if(!(answer.contains("developer"))) {
    // Only a four-char move reaches the game: "xe2e4" and "xe2e4z" both become "e2e4".
    if(answer.matches("[a-h][1-8][a-h][1-8]")) {
  	System.out.println("in continuing");
  	String data=answer;
  	answer="";
  	this.toRetrieve = false;
  	System.out.println("inmoov : "+answer);
  	   	droid.setBluetoothData(data);
  	
  	}
    else if(received.matches("[x]*recv[d]*z?")){
    	System.out.println("I received it");
    	System.out.println("recvd : "+answer);
    	received = null;
    	droid.setReceivedData("recvd");
    }
	else {
		System.out.println("in red : "+answer);
		answer = "";
		// Anything else is dropped, and another read runs nested on this thread.
		new ConnectedThread(DroidFish.mmSocket).run();
	} 
	}
    } 
	// Set after every pass that did not lose the link.
	this.toRetrieve = true;
    counter = counter+1;
    this.toRead = false;
	}
	
	public String returnConnectionData() {
		this.toRetrieve = false;
		answer = "";
		// Always returns "cnct" and clears the shared answer.
		return "cnct";
	}
	
	public void returnAnswer() {
		String data=answer;
		answer = null;
		this.toRetrieve = false;
		droid.gameContinue(data);
		
     }
	    
	     public void sendB(byte[] bytes) {
	    	 String a="";
	         try {
	        	 a=new String(bytes);
	        	System.out.println("Sending byte : "+a);
	             // Exceptions are only printed, so callers never learn that a send failed.
	             mmOutStream.write(bytes);
	             mmOutStream.wait(5000);
	         } catch (Exception e) { 
	        	 System.out.println(e.getCause());
	         }

	     }
	 
	    /* Shuts down the connection */
	    public void cancel() {
	        try {
	        	
	            mmInStream.close();
	            mmOutStream.close();
	            mmSocket.close();
	        } catch (IOException e) { }
	    }
	    
	    public String recv_garbage (String msg) {
			StringBuilder result = new StringBuilder(msg.length());
			for (int i = 0; i < msg.length(); i++) {
			    char c = msg.charAt(i);
			    if ((c >= 'A' && c <= 'Z') || ((c >= 'a' && c <= 'z')) || (c >= '0' && c <= '9')) {
			        result.append(c);
			    }
			}    
			return result.toString();
		}
		
		public boolean recv_check(String s){
			// Only length is checked; any non-null string of five or more chars passes.
			if(s!=null && s.length()>=5)
			return true;
			else
			return false;
		}
	}
