/*
 * Finds a bonded Bluetooth device by a fixed name, opens an RFCOMM socket to it on a background
 * thread, and hands the connected socket to a ConnectedThread that reads from it. The socket and
 * the current ConnectedThread are static, so whatever a ConnectThread stores in them is what the
 * service and any other holder see. Connecting runs through buildConnection: showPairedDevices
 * fills mDevice, then Connect builds a ConnectThread and starts it only if a socket was obtained.
 * Otherwise the service only shows toasts on create, start and destroy, and it cannot be bound.
 */
package com.dorvolio.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothService extends Service {
	private int REQUEST_ENABLE_BT = 1;
	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	ArrayList<String> mArrayAdapter = new ArrayList<String>();
	ArrayList<String> mDiscoveredDevices = new ArrayList<String>();
	public BluetoothDevice mDevice;
	/**
	 * Static, so the socket a ConnectThread makes is the one onCreate tries to connect when the
	 * service is next created.
	 */
	public static BluetoothSocket mmSocket;
	public static ConnectedThread mConnectedThread;	
	private boolean connected = false;
	private int bt_counter = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Toast.makeText(this, "The new Service was Created", Toast.LENGTH_LONG).show();
		
		try {
			  // No connect thread may have made the socket yet.
			  if (mmSocket != null) mmSocket.connect();
			} catch (IOException e) { 
			  e.printStackTrace();
			}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Toast.makeText(this, " Service Started", Toast.LENGTH_LONG).show();
	}
	
	@Override
    public void onDestroy() {
		Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
    }
	 /**
	  * Adds one "name\naddress" entry to mDiscoveredDevices for each ACTION_FOUND broadcast and
	  * ignores other actions; finding the same device again adds a duplicate.
	  */
	 private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		    public void onReceive(Context context, Intent intent) {
		    	
		    	System.out.println("In Broadcast");
		        String action = intent.getAction();
		        // When discovery finds a device
		        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
		            // Get the BluetoothDevice object from the Intent
		            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		            // Add the name and address to the list of discovered devices
		            mDiscoveredDevices.add(device.getName() + "\n" + device.getAddress());		            
		        }
		    }
		};
		
	/**
	 * Order matters: showPairedDevices sets mDevice, which Connect then hands to ConnectThread. If
	 * no bonded device matches, mDevice stays null and nothing connects.
	 */
	public void buildConnection() {
		showPairedDevices();
		Connect();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(requestCode);
	}

	 /**
	  * Lists every bonded device as "name\naddress" and keeps the one whose name matches ignoring
	  * case; if several match, the last one iterated wins. The list is never cleared, so entries
	  * pile up across calls.
	  */
	 public void showPairedDevices() {
		 Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		 if(pairedDevices.size()>0) {
		     for(BluetoothDevice device : pairedDevices) {
		    	mArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		        if(device.getName().equalsIgnoreCase("CHESS AUTOMATED")) {
		     	   mDevice=device;		           
		        
		        }
		     }
		
		}
		 System.out.println(mArrayAdapter);
	 } 
	 
	public class ConnectThread extends Thread {
	    private final BluetoothDevice mmDevice;
	  
	    private final String PRINT = "HTTP";
	    private int REQUEST_ENABLE_BT = 1;
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		ArrayList<String> mArrayAdapter = new ArrayList<String>();
		ArrayList<String> mDiscoveredDevices = new ArrayList<String>();
	 
	    /**
	     * Service UUID used to look up the matching service record on the remote device.
	     */
	    final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fB");
	 
	    public ConnectThread(BluetoothDevice device) {
	        mmDevice = device;
	        try {
	        	System.out.println("Getting socket");
	        	// Overwrites the shared static socket, so merely constructing a ConnectThread
	        	// replaces the one the service held.
	        	mmSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
	        } catch (IOException e) {
	        	// No socket, so Connect starts no thread.
	        	mmSocket = null;
	        }
	    }
	 
	    public boolean reset = false;
	    public void run() {
				Looper.prepare();
	        // Discovery is cancelled first because an ongoing inquiry slows or disrupts a connect.
	        mBluetoothAdapter.cancelDiscovery();
	 
	        try {
	        	System.out.println("Connecting to device");
	        	Log.d(PRINT, "Connecting to device");
	            mmSocket.connect(); // <- Blocks until success or error
	            reset =true;
	            Log.d("Working","Connected");
	            // This ConnectedThread only sends the greeting on the fresh link; the one built
	            // below replaces it and is the one started.
	            mConnectedThread = new ConnectedThread(mmSocket);
			    mConnectedThread.sendB("xOKz".getBytes());
			         
	        	System.out.println("Connected to device");
	            Log.d(PRINT, "Connected");
	        } catch (IOException e) {
	        	try {
	        		System.out.println("Failed to device");
	            	Log.d(PRINT, "failed");
	            	// The failed socket is closed before a second one is made directly on channel
	            	// 1 through reflection.
	            	mmSocket.close();
	            	// Fall back to the hidden createRfcommSocket(int) on channel 1
	            	mmSocket = (BluetoothSocket) mmDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(mmDevice, 1); 
	            	mmSocket.connect();
	            } catch (IOException closeException) {
	            } catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
	            // Returns after the fallback whether it connected or not, so this path starts no
	            // reader and leaves connected false.
	            return;
		 }
	 
	        mConnectedThread = new ConnectedThread(mmSocket);
	        mConnectedThread.start();
	        System.out.println("Thread status immediately  : " + mConnectedThread.isAlive());
	        // Waits until the reader finishes one run() and sets toRetrieve. Only after that does
	        // connected become true.
	        try { mConnectedThread.join(); } catch (InterruptedException e) { }
	       	        
	    	// Sets the enclosing service's flag, which is reachable because ConnectThread is an
	    	// inner class.
	    	connected = true;
	        System.out.println("Connected thread socket submitted");
	    }
	 
	}
	
	public void Connect()
	{
		// Nothing happens until showPairedDevices has chosen a device.
		if (mDevice == null) return;
		ConnectThread mConnectThread = new ConnectThread(mDevice);
		if (mmSocket != null) mConnectThread.start();
	}
}
