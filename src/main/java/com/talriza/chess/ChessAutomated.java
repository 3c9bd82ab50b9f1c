/*
 * Runs the app's home screen, which either links the phone to the physical chess board over
 * Bluetooth or offers play without the board, and then launches DroidFish games in the chosen
 * mode. The saved withBoard flag decides which views onCreate shows. The switch handler flips that
 * flag, and onPause and onResume save and reload it. A connection goes viewGame or reset →
 * checkBluetoothConnection → showBTDialog → Connect, whose ConnectThread opens an RFCOMM socket
 * off the UI thread, keeps it in the static mmSocket, hands it to a ConnectedThread and sets
 * bluetooth_connected. onePlayer refuses to start a game until that flag is set, and the broadcast
 * receiver clears it and ends the process when the connected board drops.
 */
package com.talriza.chess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorvolio.bluetooth.ConnectedThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.petero.droidfish.DroidFish;
import org.petero.droidfish.activities.Preferences;

/**
 * Implements the switch listener itself, so onCheckedChanged below serves the toolbar toggler
 * registered in onCreate.
 */
public class ChessAutomated extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set only at the end of a successful ConnectThread run and cleared on a failed attempt or on
     * the board's disconnect. It is written from the connecting thread and read on the UI thread.
     */
    public boolean bluetooth_connected = false;
    LinearLayout one_player, oneP, twoP_without, computer, twopP;
    Button viewGame, icsGame;
    /**
     * Static so the socket opened by ConnectThread outlives this activity instance. It is replaced
     * by the channel-1 socket when the first connect attempt fails.
     */
    public static BluetoothSocket mmSocket;
    /**
     * Board mode flag: it stays true until a saved value exists, then follows the "withBoard" key
     * in MyPrefs and the toolbar switch.
     */
    public static boolean withBoard = true;
    BluetoothDevice mDevice;
    /**
     * The board used for the latest connection attempt. The disconnect receiver compares the
     * dropped device against it, so a drop of any other device does not end the app.
     */
    public static BluetoothDevice mmDevice = null;
    /**
     * Request code for DroidFish games. onActivityResult reacts only to this code, not to code 1,
     * which is used for the Bluetooth enable prompt and the preferences screen.
     */
    int request_code = 10;
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public boolean vcs = false;
    public boolean ics = false;
    ArrayAdapter<String> BTArrayAdapter;
    ConnectedThread mConnectedThread;
    /**
     * Colour chosen in a two-player game, also passed to DroidFish as the "playWhite" extra.
     */
    public static boolean playWhite = false;
    /**
     * Set true when White is chosen in the new-game dialog and false when Black is chosen.
     */
    public static boolean check_player = true;
    LinearLayout reset, layoutview;
    LinearLayout menu_without, menu;
    /**
     * Holds the MyPrefs file opened in onCreate. onPause, onResume and onBackPressed all use it,
     * so they rely on onCreate having run first.
     */
    public static SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    public static Switch mySwitch;

    TextView tv;
    LinearLayout withoutBoardLayout;
    /**
     * Mirrors the last state of the toggle that playerToggle handles.
     */
    public static boolean player = false;
    Set<BluetoothDevice> pairedDevices;
    ImageView connectbutton;
    TextView connect_text;
    TextView challenge_text;
    Toolbar toolbar;
    public static SwitchCompat toggler;
    NavigationBarFragment navf;
    //fade-in animation for the views shown after connecting
    Animation animFadein;
    //button for instant play
    ImageView instant_button;
    /**
     * Read by the new-game dialog buttons to choose between a two-player game and a single-player
     * game with a fixed colour.
     */
    boolean twoP = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chessautomated);
        // Portrait is locked, so a rotation does not recreate the activity while a ConnectThread
        // may still be running against it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = (Toolbar)findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#2c2e3a\">" + getString(R.string.app_name) + "</font>"));
        navf = (NavigationBarFragment)getSupportFragmentManager().findFragmentById(R.id.navfrag);
        navf.setUp(R.id.navfrag, (DrawerLayout)findViewById(R.id.drawer),toolbar);
        toggler = (SwitchCompat)findViewById(R.id.toggler);
        one_player = (LinearLayout) findViewById(R.id.oneP);
        withoutBoardLayout = (LinearLayout) findViewById(R.id.withoutBoardLayout);
        layoutview=(LinearLayout)findViewById(R.id.layoutview);
        connectbutton = (ImageView) findViewById(R.id.viewgame);
        connect_text = (TextView) findViewById(R.id.textconnect);
        challenge_text = (TextView)findViewById(R.id.challengetext);
        instant_button = (ImageView)findViewById(R.id.instant);
        // MODE_PRIVATE keeps this file to the app. It is separate from the default preferences
        // that hold "device_name".
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // With no saved value the static default true is kept, so a first run starts in board
        // mode.
        if(sharedpreferences.contains("withBoard")) {
            withBoard = sharedpreferences.getBoolean("withBoard", false);
        }
        toggler.setChecked(withBoard);
        // The listener is attached only after setChecked, so restoring the saved state does not
        // run onCheckedChanged, which would flip withBoard.
        toggler.setOnCheckedChangeListener(this);
        if (withBoard) {
            connectbutton.setVisibility(View.VISIBLE);
            connect_text.setVisibility(View.VISIBLE);
            one_player.setVisibility(View.GONE);
            withoutBoardLayout.setVisibility(View.GONE);
            // In board mode only the connect button and its text are shown, and Bluetooth is
            // switched on at once. The game layouts stay hidden until ConnectThread succeeds.
            enableBluetoothonnection();
        } else if (!withBoard) {
            one_player.setVisibility(View.GONE);
            connectbutton.setVisibility(View.GONE);
            connect_text.setVisibility(View.GONE);
            withoutBoardLayout.setVisibility(View.VISIBLE);

        }


        setFontFaces();
        //fading animation
        animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);


    }

    @Override
    protected void onStart() {
        super.onStart();

        // A device name left from an earlier session is removed unless a link is live, so the
        // stored name describes a board this instance connected to.
        if(!bluetooth_connected){
            SharedPreferences preffs = PreferenceManager.getDefaultSharedPreferences(ChessAutomated.this);
            SharedPreferences.Editor editor = preffs.edit();
            editor.remove("device_name");
            editor.commit();
        }
    }

    @SuppressWarnings("unused")
    public void comingSoon(View v) {
        Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens MultiChooser; no Bluetooth state is checked here.
     */
    public void Go(View v){
        Intent i = new Intent(this,MultiChooser.class);
        startActivity(i);
    }


    @SuppressWarnings("unused")
    private void setFontFaces() {
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "wooden.ttf");

        Typeface tff = Typeface.createFromAsset(getAssets(),"hen.otf");

    }

    @SuppressWarnings("unused")
    public void onePlayer(View v) {
        // A single-player game needs the board, so the dialog is offered only after ConnectThread
        // has set the flag. twoP is cleared so both dialog buttons start a single-player game.
        if(bluetooth_connected)
        {
            twoP = false;
            newGameDialog().show();
        }
        else {
            Toast.makeText(getApplicationContext(), "not connected to board ", Toast.LENGTH_SHORT).show();
        }

    }


    public void ics(View v) {

        // finish alone would leave the process and its static fields alive, so System.exit ends
        // the process right after.
        finish();
        System.exit(0);

    }

    @SuppressWarnings("unused")
    public void reset(View v) {
        // Without the board there is nothing to reconnect, so the button does nothing in that
        // mode.
        if(withBoard)
        {
            checkBluetoothConnection();
        }
    }



    public void enableBluetoothonnection() {
        // getDefaultAdapter gives null on hardware without Bluetooth.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(getBaseContext(), "Your device does not support bluetooth.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            System.out.println("I am enabling the bluetooth");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the user to turn Bluetooth on. The answer comes back to onActivityResult with
            // code 1, which that method ignores, so nothing waits for it.
            startActivityForResult(enableBtIntent, 1);
        }
    }

    public void checkBluetoothConnection() {
        enableBluetoothonnection();
        // The one receiver is registered for discovery, link-up and link-down events before the
        // device dialog appears, so a drop during or after the connection is already heard.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter);
        IntentFilter filter_disc = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mReceiver, filter_disc);
        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(mReceiver, filter1);
        buildConnection();
    }

    public void buildConnection() {

        showBTDialog();
    }

    public void showPairedDevices() {
        Log.d("Milo ", "inshowpaired");
        // Keeps the last bonded device whose name contains either spelling of the board name.
        // mDevice is a field and is not cleared here, so a device found by an earlier call stays
        // set.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                if((device.getName().contains("CHESS AUTOMATED")) || (device.getName().contains("Chess Automated"))){
                    mDevice = device;
                    Log.d("Milo1", ""+mDevice);
                }

            }
        }
        // With no match the user is sent to the system Bluetooth settings to pair the board,
        // instead of a connection being tried.
        if(mDevice == null){
            Toast.makeText(getApplicationContext(), "Board not found..Please switch On the board or if On pair with the board using the system Bluetooth Setting", Toast.LENGTH_LONG).show();
            startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
        }

        else {
            Connect(mDevice);
        }

    }

    public void showBTDialog() {

        AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View Viewlayout = inflater.inflate(R.layout.list_devices, (ViewGroup) findViewById(R.id.bt_list));
        popDialog.setTitle("Paired Bluetooth Devices");
        popDialog.setView(Viewlayout);
        final ListView myListView = (ListView) Viewlayout.findViewById(R.id.BTList);
        BTArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Stored in a field so the item click handler below can map a tapped name back to its
        // device.
        pairedDevices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice device : pairedDevices) {
            if((device.getName().contains("CHESS AUTOMATED")) || (device.getName().contains("Chess Automated"))){
                BTArrayAdapter.add(device.getName());
            }

        }
        // The placeholder row keeps the list from being empty. Tapping it matches no bonded device
        // and only shows the "Device not found" toast.
        if (BTArrayAdapter.isEmpty()) {
            BTArrayAdapter.add("No Chess Automated Device Found");
        }
        myListView.setAdapter(BTArrayAdapter);
        // The Pair button only opens the system settings; the button closes the dialog, so
        // connecting afterwards needs a new tap on the connect button.
        popDialog.setPositiveButton("Pair", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });


        // The click listener is set after show so it can close this exact dialog through ad before
        // connecting.
        final AlertDialog ad = popDialog.show();

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The tapped row's text is either a board's device name or the placeholder.
                String device_name = (String) myListView.getItemAtPosition(position);
                BluetoothDevice selItem = null;
                // Names are compared ignoring case and the last match wins, so two bonded boards
                // with the same name resolve to whichever one the set yields last.
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName().equalsIgnoreCase(device_name)) {
                        selItem = device;
                    }
                }
                if (selItem != null) {
                    ad.dismiss();
                    Connect(selItem);
                } else {
                    Toast.makeText(getApplicationContext(), "Device not found" + device_name, Toast.LENGTH_SHORT).show();
                }


            }


        });
    }

    /**
     * Returns at once; the blocking connect runs on the new thread. The result shows up later as
     * the revealed game views or as a toast.
     */
    public void Connect(BluetoothDevice mDevice) {
        Log.d("Milo ", "inconnect");
        ConnectThread mConnectThread = new ConnectThread(mDevice);
        mConnectThread.start();

    }

    /**
     * Registered by checkBluetoothConnection and unregistered in onBackPressed when a socket
     * exists. Without a handler argument, onReceive runs on the main thread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            System.out.println("In Broadcast");
            String action = intent.getAction();
            // check if receivers get the intent sent from Bluetooth
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {


                // retrieve the BluetoothDevice object from the extras of the intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // Any device's link-up produces this toast, not only the board's.
                Toast.makeText(getApplicationContext(), "Bluetooth connected", Toast.LENGTH_SHORT).show();
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && mmDevice != null
                    && mmDevice.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                // When the board disconnects, the flag and the stored device name are cleared before
                // the process is ended.
                bluetooth_connected = false;
                SharedPreferences prefs_selected = PreferenceManager.getDefaultSharedPreferences(ChessAutomated.this);

                SharedPreferences.Editor editor = prefs_selected.edit();
                editor.remove("device_name");
                editor.commit();
                Toast.makeText(getApplicationContext(), "Board Disconnected", Toast.LENGTH_SHORT).show();

                // The 2000 ms sleep runs off the main thread so the toast can appear before
                // System.exit ends the process.
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            System.exit(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                        ;

                t.start();

            }
        }
    };

    /**
     * An inner class, so run can reach the activity's views, preferences and bluetooth_connected
     * directly. Each instance makes one connection attempt.
     */
    public class ConnectThread extends Thread {

        private final String PRINT = "HTTP";
        private int REQUEST_ENABLE_BT = 1;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ArrayList<String> mArrayAdapter = new ArrayList<String>();
        ArrayList<String> mDiscoveredDevices = new ArrayList<String>();
        final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fB");
        public boolean reset = false;

        /**
         * Runs on the calling thread: it sets the static mmDevice and creates, but does not
         * connect, a socket for the fixed service UUID. With a null device only a toast is shown.
         */
        public ConnectThread(BluetoothDevice device) {
            // Create a new instance of BluetoothSocket
            Log.d("Milo2", "" + device);
            mmDevice = device;
            Log.d("Milo", "" + mmDevice);
            try {
                if(mmDevice!=null) {
                    System.out.println("Getting socket");
                    mmSocket = device.createRfcommSocketToServiceRecord(MY_UUID);

                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Board not Found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.d("error", "error");
                e.printStackTrace();
            }

        }

        public void run() {


            // The ConnectedThread made below first builds its static DroidFish, whose Handler needs a Looper on this thread.
            Looper.prepare();
            // Cancel discovery because it will slow down the connection


            if (withBoard) {
                mBluetoothAdapter.cancelDiscovery();

                try {
                    // Connect the device through the socket. This will block
                    // until it succeeds or throws an exception
                    System.out.println("Connecting to device");
                    Log.d(PRINT, "Connecting to device");

                    // The name is saved before connecting, so "device_name" is set even when the
                    // attempt then fails. It is removed again by onStart and by the disconnect
                    // receiver.
                    String name = mmDevice.getName();
                    SharedPreferences prefs_selected = PreferenceManager.getDefaultSharedPreferences(ChessAutomated.this);

                    SharedPreferences.Editor editor = prefs_selected.edit();
                    editor.putString("device_name",name);
                    editor.commit();

                    try {
                        mmSocket.connect();
                    } catch (IOException first) {
                        // Unable to connect; close the socket and retry on RFCOMM channel 1.
                        // createRfcommSocket is not public API, so it is reached by reflection.
                        mmSocket.close();
                        mmSocket = (BluetoothSocket) mmDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class}).invoke(mmDevice, 1);
                        mmSocket.connect();
                    }

                    // Views may be changed only on the main thread, so revealing the game layouts
                    // is posted there. It is posted before the ConnectedThread is built and the
                    // handshake is sent.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            connectbutton.setVisibility(View.GONE);
                            connect_text.setVisibility(View.GONE);
                            one_player.setVisibility(View.VISIBLE);
                            one_player.startAnimation(animFadein);
                            withoutBoardLayout.setVisibility(View.VISIBLE);
                            withoutBoardLayout.startAnimation(animFadein);
                            challenge_text.setVisibility(View.VISIBLE);
                            challenge_text.startAnimation(animFadein);
                            instant_button.setVisibility(View.VISIBLE);
                            instant_button.startAnimation(animFadein);
                        }
                    });
                    // Hands the connected socket to ConnectedThread, through which the handshake
                    // bytes below are written.
                    mConnectedThread = new ConnectedThread(mmSocket);
                    reset = true;
                    Log.d("Working", "Connected");
                    // This fixed byte string is sent first on each new connection.
                    mConnectedThread.sendB("xOKz".getBytes());
                    Log.d("Sending", "xOKz");
                    // Set last, so onePlayer accepts games only after the socket connected and the
                    // handshake was written without an exception.
                    bluetooth_connected = true;


                    System.out.println("Connected to device");
                    Log.d(PRINT, "Connected");

                } catch (Exception connectException) {
                    // Reached when either connect attempt, the reflective call or the handshake
                    // throws. The toast shown reports that another device holds the board.
                    connectException.printStackTrace();

                    try {

                        System.out.println("Failed to device");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Other Device is connected", Toast.LENGTH_SHORT).show();
                            }
                        });
                        bluetooth_connected =false;

                        Log.d(PRINT, "failed");
                        Log.d("Milo", "" + connectException);
                        // Neither attempt connected: bluetooth_connected stays false, the connected
                        // views are not shown and the last socket is closed.
                        mmSocket.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                    // Skips the final log, so "socket submitted" is printed only after a
                    // successful attempt.
                    return;
                }

                System.out.println("Connected thread socket submitted");
            }

        }

    }
    /**
     * Used as a click handler, so v is expected to be a ToggleButton; its check state goes into
     * the static player flag.
     */
    public void playerToggle(View v) {
        boolean on = ((ToggleButton) v).isChecked();
        player = on;
    }

    @SuppressWarnings("unused")
    public void instantplay(View view){
        withBoard=true;
        Intent droid = new Intent(this, DroidFish.class);
        droid.putExtra("gameType", "White");
        startActivityForResult(droid, request_code);
        Toast.makeText(getBaseContext(), "White selected", Toast.LENGTH_LONG).show();
    }
    @SuppressWarnings("unused")
    public void twoPlayer(View v) {

        // Passes the "username" extra this activity was started with on to the friends screen as
        // "sent_name".
        twoP = true;
        String recv_name = getIntent().getStringExtra("username");
        Intent ii = new Intent(this, FriendsActivty.class);
        ii.putExtra("sent_name",recv_name);
        startActivity(ii);
    }

    /**
     * Starts DroidFish in "Computer" mode without checking the board connection.
     */
    public void computerMode(View v) {
        String gameType = "Computer";
        Intent droid = new Intent(this, DroidFish.class);
        droid.putExtra("gameType", gameType);
        startActivityForResult(droid, request_code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results of games started with request_code are handled; with RESULT_OK the returned
        // data URI is shown as a toast.
        if (requestCode == request_code) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, data.getData().toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void chessMenu(View v) {
        Intent menuprefs = new Intent(this, org.petero.droidfish.activities.Preferences.class);
        startActivity(menuprefs);
    }

    /**
     * Builds, but does not show, the colour dialog: the positive button is White, the negative is
     * Black. The outer droid intent serves single-player games, and each two-player branch builds
     * its own intent.
     */
    private final Dialog newGameDialog() {


        final Intent droid = new Intent(this, DroidFish.class);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.option_new_game);
        builder.setMessage(R.string.start_new_game);
        builder.setPositiveButton(R.string.white,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int whichButton) {

                        // twoP is set by twoPlayer and cleared by onePlayer.
                        if (twoP == true) {
                            System.out.println("two p in chess");

                            // The colour is kept in the static field and also passed in the intent
                            // extra.
                            playWhite = true;

                            Intent droid = new Intent(ChessAutomated.this, DroidFish.class);
                            droid.putExtra("gameType", "Two Player");
                            droid.putExtra("playWhite", playWhite);
                            System.out.println("two p in chess " + playWhite);
                            startActivityForResult(droid, request_code);
                            check_player = true;

                        } else {
                            // A single-player White game reuses the shared droid intent with the
                            // "White" game type.
                            check_player=true;
                            droid.putExtra("gameType", "White");
                            startActivityForResult(droid, request_code);
                            Toast.makeText(getBaseContext(), "White selected", Toast.LENGTH_LONG).show();

                        }


                    }
                });
        builder.setNegativeButton(R.string.black, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (twoP == true) {

                    // Black mirrors the White branch, with playWhite and check_player set false.
                    playWhite = false;

                    Intent droid = new Intent(ChessAutomated.this, DroidFish.class);
                    droid.putExtra("gameType", "Two Player");
                    droid.putExtra("playWhite", playWhite);
                    startActivityForResult(droid, request_code);
                    check_player = false;

                } else {


                    check_player=false;
                    droid.putExtra("gameType", "Black");
                    startActivityForResult(droid, request_code);
                    Toast.makeText(getBaseContext(), "Black selected", Toast.LENGTH_LONG).show();
                }


            }
        });
        return builder.create();
    }

    /**
     * Armed by the first back press and cleared 2000 ms later by the posted Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Second press within the window: the mode is saved, the receiver is unregistered when a
        // socket exists, and the process ends. A socket exists only after checkBluetoothConnection
        // has registered the receiver.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("withBoard", withBoard);
            editor.commit();
            if (mmSocket != null) {
                unregisterReceiver(mReceiver);
            }
            System.exit(0);

        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Handler() binds to the main Looper here, so the reset runs on the UI thread after 2 s.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }


    @Override
    public void onPause(){
        super.onPause();
        // commit writes synchronously, so the mode is on disk before the activity can be killed.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("withBoard",withBoard);
        editor.commit();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads the mode saved in onPause. The switch is not set again here, so its check state
        // and withBoard can differ; onCheckedChanged handles that case.
        if(sharedpreferences.contains("withBoard")) {
            withBoard = sharedpreferences.getBoolean("withBoard",false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The flag is flipped first and then compared with the new check state. Example: withBoard
        // true and the user turns the switch off: withBoard becomes false and isChecked is false,
        // so the without-board layout is shown.
        withBoard = !withBoard;
        if (isChecked &&  withBoard ) {
            connectbutton.setVisibility(View.VISIBLE);
            connect_text.setVisibility(View.VISIBLE);
            enableBluetoothonnection();
            withoutBoardLayout.setVisibility(View.GONE);

        }



        else if (!isChecked &&  !withBoard) {
            withoutBoardLayout.setVisibility(View.VISIBLE);
            connectbutton.setVisibility(View.GONE);
            connect_text.setVisibility(View.GONE);
            one_player.setVisibility(View.GONE);

        }
        else {
            // Reached when flag and switch were out of step. Example: withBoard false while the
            // switch is on, and the user turns it off: the flip gives true against isChecked
            // false, so withBoard is set back to false to match the switch and no view changes.
            withBoard = isChecked;
             Toast.makeText(getApplicationContext(), "Else Visible ", Toast.LENGTH_SHORT).show();
        }

    }

    public void viewGame(View v) {
        // Registers the receiver and opens the device dialog only while no board is connected.
        if(!bluetooth_connected){
            checkBluetoothConnection();
        }
        else {
            Toast.makeText(getApplicationContext(), "Bluetooth already connected", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_val = true;
        switch (item.getItemId()) {
            case (R.id.miCompose):
                Intent ii = new Intent(this, Preferences.class);
                Log.d("StartingFrag", "");
                // Opens the DroidFish preferences with request code 1, which onActivityResult does
                // not handle.
                startActivityForResult(ii, 1);
                Log.d("StartedFrag", "");
                break;

            default:
                ret_val = super.onOptionsItemSelected(item);
                break;
        }
        return ret_val;
    }

}
