/*
 * Activity for answering game requests. onCreate sets its layout and connects a SocketConnector on
 * a separate thread, and newDialog builds a dialog for a request. The positive button sends
 * "gamerequestaccepted" and sets decide_game true; the negative one only sets it false and sends
 * nothing.
 */
package com.dorvolio.twoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talriza.chess.R;

import org.petero.droidfish.DroidFish;

public class SocketReciever extends Activity {
	SocketConnector socket = new SocketConnector();
	DroidFish droid;
	public boolean decide_game;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_requests);
		// The connection is opened off the UI thread, as InitiatorBox does.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket.socketConnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Returns the dialog without showing it, so the caller must call show().
	 */
	public Dialog newDialog() {
	    System.out.println("Alert Opening");
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.option_new_game);
	    builder.setMessage(R.string.start_new_game);
	    builder.setPositiveButton(R.string.white, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	socket.send("gamerequestaccepted");
				System.out.println("Receive sent gamereqaccept");
	        	decide_game = true;
	        }

            });
	    builder.setNegativeButton(R.string.black, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
                decide_game = false;
	        }
	    });
	    return builder.create();
	}

	
}
