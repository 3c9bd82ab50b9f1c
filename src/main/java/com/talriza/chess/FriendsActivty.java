/*
 * Shows the users currently online on a chess server and brokers game requests between them before
 * starting a two-player board. On create, a background task first checks for internet access. If
 * the check passes, two threads each open their own socket: one answers the server's PING lines
 * with PONG, and the other sends the username and avatar index, then reads framed messages for as
 * long as the connection lasts. Each frame is a size line followed by a payload line. The payload
 * is either a user list, which fills the ListView, or a control word (null, request, response,
 * color) that opens the request, answer and color-choice dialogs on the UI thread. Outgoing lines
 * go through send, and the shared stream and socket fields are closed before the game activity
 * starts or when Back is pressed.
 */
package com.talriza.chess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.petero.droidfish.DroidFish;

/**
 * Worker threads assign the connection fields below, and UI callbacks read them, so whether they
 * are set depends on how far those threads have run.
 */
public class FriendsActivty extends AppCompatActivity {
    ListView listview;
    /**
     * Passed to every startActivityForResult call that launches the game board.
     */
    int request_code=10;
    /**
     * Names from the latest user list, including this client's own entry; profileposition holds
     * the matching avatar indexes.
     */
    String[] usernames;
    /**
     * Indexed by the avatar number the server sends with each user; entries 0 to 9 are the samples
     * and 10 is the default picture, and any number outside 0 to 10 falls back to the default at
     * display time.
     */
    private Integer[] mThumbIds = {
            R.drawable.sample1, R.drawable.sample2,
            R.drawable.sample3, R.drawable.sample4,
            R.drawable.sample5, R.drawable.sample6,
            R.drawable.sample7, R.drawable.sample8,
            R.drawable.sample9, R.drawable.sample10,
            R.drawable.profile_default
            // Thumbnail images for the profile picture
    };
    String username;
    ListView listView;
    boolean check_internet;
    /**
     * The other player's name, either the user this client asked or the one who asked it; response
     * and color messages are attributed to this value.
     */
    String send_name;
    /**
     * Connection for the user list and game requests (port 8889); in and out are its streams.
     */
    Socket user=null;
    PrintWriter out=null;
    boolean sent=false;
    /**
     * Static so other classes can read it; set true on the side that receives the color choice
     * (startGame) and false on the side that makes it (newGameDialog).
     */
    public static boolean player=false;
    public static boolean playWhite=false;
    BufferedReader in;
    String name;
    /**
     * Heartbeat connection (port 8886) with in_beat and out_beat as its streams.
     */
    Socket socket;
    BufferedReader in_beat;
    PrintWriter out_beat;
    int[] profileposition;
    SharedPreferences prefs;
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only checks that some network is active, not that the server or the web can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return  activeNetworkInfo != null;
    }

    /**
     * Makes a real HTTP request, so it is only called from Check_Internet's background step; it
     * returns true only for an HTTP 200 and false when there is no network or the request throws.
     */
    public boolean hasActiveInternetConnection(Context context) {
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // The 1.5 second connect timeout limits how long the check waits for a connection
                // on a dead network.
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == 200);
            } catch (Exception e) {
                e.printStackTrace();
                // This runs in a background task, and a Toast needs the UI thread's Looper.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Due to a technical failure, cannot connect to the server. Please try again later",Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
        return false;
    }

    /**
     * Owns the list connection: it does the handshake, then loops reading a size line and a
     * payload line per message and posts every view change to the UI thread.
     */
    public class RecieveData extends Thread{

        @Override
        public void run() {
            // Gives this worker thread a Looper, which the Toast created in the catch block below
            // needs because it is built off the UI thread.
            Looper.prepare();

            try {

                // The host comes from the chess.server system property and falls back to a fixed
                // default when the property is unset.
                user = new Socket(System.getProperty("chess.server", "203.0.113.10"),8889);
                in = new BufferedReader(
                        new InputStreamReader(user.getInputStream()));
                out=new PrintWriter(user.getOutputStream(),true);
                // Handshake order: username, then one reply line from the server, then the avatar
                // index and the word first.
                out.println(username);
                String final_result;
                String valid_value;
                valid_value=in.readLine();
                // An "invalid" reply sends the user to ChessAutomated and closes this screen; if
                // the server closes the stream, readLine returns null and equals throws into the
                // catch below.
                if(valid_value.equals("invalid")){
                    Intent startChess = new Intent(FriendsActivty.this, ChessAutomated.class);
                    startActivity(startChess);
                    finish();
                    return;
                }
                SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Avatar index chosen elsewhere in the app; it defaults to 0, the first sample
                // picture.
                int pos=prefs.getInt("avatarpos",0);
                String profilepicture= String.valueOf(pos);
                Log.d("Picture",""+profilepicture);
                out.println(profilepicture);
                out.println("first");
                out.flush();
                Log.d("doc","test");
                while(true) {
                    // A size line that is not a number throws NumberFormatException, which ends
                    // this loop and the thread.
                    int size = Integer.parseInt(in.readLine());
                    Log.d("Doc",""+size);
                    final_result = in.readLine();
                    Log.d("Doc",""+final_result);
                    // A payload equal to one of these words is a control message, and for request,
                    // response and color the next line carries its argument.
                    if (final_result.equals("null") || final_result.equals("request") || final_result.equals("response") || final_result.equals("color")) {
                        //control messages from the server instead of a user list
                        if (final_result.equals("null")) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    listView.setAdapter(null);
                                    Toast.makeText(getApplicationContext(), "No users online", Toast.LENGTH_SHORT).show();

                                }
                            });

                        } else if (final_result.equals("request")) {
                            // The requester's name goes into both name and send_name, so a later
                            // color message is attributed to this requester.
                            name = in.readLine();
                            setUsername(name);
                            String ns = Context.NOTIFICATION_SERVICE;
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

                            int icon = R.drawable.chess;
                            CharSequence tickerText = "New Notification From Chess Automated";
                            long when = System.currentTimeMillis();

                            Context context = getApplicationContext();
                            CharSequence contentTitle = "Chess Automated";
                            CharSequence contentText = "You have a game request from " + name;
                            Intent notificationIntent = new Intent(FriendsActivty.this, LongOperation.class);
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent contentIntent = PendingIntent.getActivity(FriendsActivty.this, 0, notificationIntent, 0);

                            final Notification notification = new Notification(icon, tickerText, when);
                            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
                            // The fixed notification id 1 makes a newer request replace an older
                            // notification that is still showing.
                            mNotificationManager.notify(1, notification);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Dialogs must be built and shown on the UI thread, hence the
                                    // post; the Accept and Decline buttons send the answer back
                                    // through the server.
                                    Dialog d=newGameRequest(name);
                                    d.show();

                                }
                            });



                        } else if (final_result.equals("response")) {
                            // Kept final so the runnable can capture it; the value is accepted or
                            // declined.
                            final String result = in.readLine();


                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (result.equals("accepted")) {
                                        // On acceptance the requester picks a color, and
                                        // getUsername returns the peer stored when the list item
                                        // was clicked.
                                        Dialog d = newGameDialog(getUsername());
                                        d.show();
                                        Toast.makeText(getApplicationContext(), getUsername() + " accepted your request", Toast.LENGTH_LONG).show();
                                    } else
                                        Toast.makeText(getApplicationContext(), "User " + getUsername() + " declined your request", Toast.LENGTH_LONG).show();


                                }
                            });

                        } else if (final_result.equals("color")) {
                            // The peer's chosen color; startGame offers this side the opposite
                            // color.
                            final String data = in.readLine();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Dialog d = startGame(getUsername(), data);
                                    d.show();
                                }
                            });

                        }
                        else if(final_result.equals("PING")){
                            out.println("PONG");
                            System.out.println("Connection Alive");
                        }
                    } else {
                        System.out.println("in if" + final_result);
                        // Parses a list payload of the form name#avatar joined by $. For example,
                        // size 2 with "alice#3$bob#10" gives usernames [alice, bob] and
                        // profileposition [3, 10].
                        char[] store = final_result.toCharArray();
                        //a list of n entries has at most n-1 separators, so it cannot hold more entries than characters plus one
                        if (size < 0 || size > store.length + 1)
                            continue;
                        int index = 0;
                        // Entries start as empty strings so that the character concatenation below
                        // does not begin with the text null.
                        String[] store_data = new String[size];
                        for (int i = 0; i < store_data.length; i++)
                            store_data[i] = "";
                        //usernames by splitting with the separator $
                        for (int i = 0; i < store.length && index < store_data.length; i++) {
                            // The index bound in the loop condition stops at size entries, so text
                            // after the size-th separator is dropped and cannot overflow the
                            // array.
                            if (store[i] != '$') {
                                String temp = store_data[index];
                                temp += String.valueOf(store[i]);
                                store_data[index] = temp;
                                Log.d("ExceptionLength",store_data[index]+"");
                            } else index++;
                        }
                        for(int i=0;i<store_data.length;i++)
                            Log.d("ExceptionF",store_data[i]+"");
                        usernames = new String[store_data.length];
                        profileposition=new int[store_data.length];
                        for(int i=0;i<store_data.length;i++)
                        {
                            Log.d("ExceptionLength",store_data[i]+"");
                            // Every entry needs a # followed by a number; otherwise indexOf
                            // returns -1 or valueOf fails, the exception ends the thread, and the
                            // list is not updated.
                            usernames[i]=store_data[i].substring(0,store_data[i].indexOf("#"));
                            profileposition[i]=Integer.valueOf(store_data[i].substring(store_data[i].indexOf("#")+1,store_data[i].length()));
                        }

                            List<String> list2 = new ArrayList<String>();

                            Collections.addAll(list2, usernames);
                            //position of the client's own entry, so the profile pictures stay aligned
                            final int own = list2.indexOf(username);
                            //remove the client's own name from the list
                            list2.remove(username);
                            // list2.remove drops only the first entry equal to this client's name,
                            // so store_val is one shorter than usernames whenever own is not -1.
                            final String[] store_val = list2.toArray(new String[list2.size()]);
                            // A later list replaces the field before this runnable may have run.
                            final int[] positions = profileposition;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    //online status for the users to be displayed
                                    Integer[] imageId = new Integer[store_val.length];
                                    int[] profilepic=new int[store_val.length];
                                    for (int i = 0; i < imageId.length; i++){
                                        imageId[i] = R.drawable.statusonline;
                                        // Skips over this client's own avatar. With usernames
                                        // [alice, me, bob], own is 1: display row 0 reads position
                                        // 0 and row 1 (bob) reads position 2; when own is -1 the
                                        // rows map directly.
                                        int pos = (own >= 0 && i >= own) ? i + 1 : i;
                                        int thumb = positions[pos];
                                        profilepic[i]=(thumb >= 0 && thumb < mThumbIds.length) ? mThumbIds[thumb] : R.drawable.profile_default;
                                    }
                                    CustomList adapter = new
                                            CustomList(FriendsActivty.this, store_val, imageId,profilepic );
                                    listView.setAdapter(adapter);
                                    // A click sends users, the name and request, and stores the
                                    // same name in send_name so that the answer can be attributed
                                    // to that user.
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                long id) {
                                            Toast.makeText(FriendsActivty.this, "Connecting to " + store_val[position], Toast.LENGTH_SHORT).show();
                                            send_name=store_val[position];
                                            setUsername(send_name);
                                            send("users", store_val[position], "request");

                                        }
                                    });

                                }
                            });

                    }
                }
            }
            catch(Exception e){
                    // Any read, parse or handshake failure ends this thread, and the connection is
                    // not reopened from here.
                    e.printStackTrace();
                    Log.d("ExceptionFriends",e.getMessage());
                    Toast.makeText(getApplicationContext(),"Due to a technical failure, cannot connect to the server. Please try again later",Toast.LENGTH_SHORT).show();
                }
        }
    }

    //Heart Beat for checking whether server or clients crash
    public class HeartBeat extends Thread{
        /**
         * Keeps a second connection open only to answer the server's liveness pings, so the server
         * can tell this client is still there.
         */
        @Override
        public void run() {
            try {
                //port for heartbeat
                socket = new Socket(System.getProperty("chess.server", "203.0.113.10"),8886);
                in_beat = new BufferedReader(
                        new InputStreamReader(socket.getInputStream()));
                out_beat=new PrintWriter(socket.getOutputStream(),true);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The local variable hides the username field but reads the same preference key,
                // so both connections announce the same name.
                String username = prefs.getString("username", null);
                out_beat.println(username);
                while (true) {
                    // A closed stream returns null, and toUpperCase then throws into the catch,
                    // which ends the heartbeat thread.
                    String input = in_beat.readLine();
                    //wait for ping from server
                    System.out.println(input);
                    // Matches PING in any letter case; every other line is printed and then
                    // ignored.
                    switch (input.toUpperCase()) {
                        case "PING":
                            System.out.println("PONG");
                            // PONG is only sent while a network is active, so without one the
                            // server gets no reply.
                            if (isNetworkAvailable())
                                //reply with pong
                                out_beat.println("PONG");
                            break;
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public void open_async(View view){

    }
    private EditText search;
    private EditText searchtwo;
    TextView tvSearch;
    Button b1,b2,b3;
    String[] final_result;
    String[] friends_online;
    public String playerone;
    public String playertwo;
    //Common activity for displaying the registered users and the users online that are present currently
    //The class for triggering the game request has been integrated here

    private final Dialog newGameRequest(final String playertwo_name) {
        // The dialog cannot be cancelled, so the user must accept or decline; either button sends
        // four lines that the server routes to the requester, where they arrive as a response
        // message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.option_new_game);
        builder.setMessage("You got a game request from "+playertwo_name);
        builder.setCancelable(false);
        builder.setPositiveButton("Accept",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        send("users", playertwo_name, "response", "accepted");
                    }
                }
        );

        builder.setNegativeButton("Decline",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        send("users", playertwo_name, "response", "declined");

                    }
                }
        );
        return builder.create();
    }

    //check whether the color is black or white is the other user
    //assign the other one
    private final Dialog startGame(final String playertwo_name,String color) {
        // Shown on the side that receives a color message; it offers a single button labeled with
        // the opposite color and starts the game as that color.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.option_new_game);
        builder.setMessage(playertwo_name+" Selected "+color);
        builder.setCancelable(false);
        String data;
        // Only the exact text "white" leads to Black; any other value, including "black", leads to
        // White.
        if(color.equals("white"))
            data="Black";
        else
            data="White";
        final String data1=data;
        Toast.makeText(getApplicationContext(),"Starting Game",Toast.LENGTH_SHORT).show();
        builder.setPositiveButton(data,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(data1.equals("Black")) {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            playerone = prefs.getString("username", null);
                            playertwo = playertwo_name;
                            System.out.println("SentvaluefromFriends" + playerone);
                            System.out.println("two p in chess");
                            player=true;
                            System.out.println("two p in chess " + playWhite);
                            playWhite = false;
                            Intent droid = new Intent(FriendsActivty.this, DroidFish.class);
                            droid.putExtra("gameType", "Two Player");
                            droid.putExtra("playWhite", playWhite);
                            droid.putExtra("socket_value",playerone);
                            droid.putExtra("socket_valuetwo",playertwo);
                            // Because send waits for its writer thread, the remove line is written
                            // before out is closed on the next line.
                            send("remove");
                            out.close();
                            try {
                                in.close();
                                user.close();
                                // Closing the heartbeat socket also makes the HeartBeat thread's
                                // blocked readLine throw, which ends that thread.
                                socket.close();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),"Due to a technical failure, cannot connect to the server. Please try again later",Toast.LENGTH_SHORT).show();

                            }
                            // The board receives both player names and the color, and this screen
                            // is finished right after the launch.
                            startActivityForResult(droid, request_code);
                            finish();

                        }
                        else if(data1.equals("White"))
                        {
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            playerone = prefs.getString("username",null);
                            playertwo=playertwo_name;
                            System.out.println("SentvaluefromFriends"+playerone);
                            System.out.println("two p in chess");
                            // This branch mirrors the Black one but with playWhite set to true.
                            playWhite=true;
                            Intent droid = new Intent(FriendsActivty.this, DroidFish.class);
                            droid.putExtra("gameType", "Two Player");
                            droid.putExtra("playWhite", playWhite);
                            droid.putExtra("socket_value",playerone);
                            droid.putExtra("socket_valuetwo",playertwo);
                            System.out.println("two p in chess " + playWhite);
                            player = true;
                            send("remove");
                            out.close();
                            try{
                                in.close();
                                user.close();
                                socket.close();
                            }  catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),"Due to a technical failure, cannot connect to the server. Please try again later",Toast.LENGTH_SHORT).show();
                            }
                            startActivityForResult(droid, request_code);
                            finish();
                        }
                    }

                }
        );
        return builder.create();

    }

    /**
     * Writes the lines from a worker thread, since Android refuses socket writes on the UI thread,
     * and waits until they are written.
     */
    void send(final String... lines) {
        // Blocks the caller until every line has been written; out was created with autoflush, so
        // each println is sent right away.
        Thread writer = new Thread() {
            public void run() {
                for (String line : lines) out.println(line);
            }
        };
        writer.start();
        try {
            writer.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the accessor names, these store the other player's name in send_name; this client's
     * own name is in username.
     */
    public void setUsername(String n) {
        send_name=n;
    }

    public String getUsername() {
        return send_name;
    }
    /**
     * When executed, this task does nothing in the background and then shows the color-choice
     * dialog for the peer held in the name field.
     */
    class LongOperation extends AsyncTask<String, Void, String[]>
    {
        @Override
        protected String[] doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
        @Override
        protected void onPostExecute(String[] result) {
            Dialog d =newGameDialog(name);
            d.show();

        }
    }
    Toolbar toolbar;
    NavigationBarFragment navf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listView must be assigned here, because the worker threads started later post their
        // updates to it.
        setContentView(R.layout.activity_friends_activty);
        // Locking portrait avoids recreating the activity on rotation, which would run the
        // internet check and open the connections again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        listView=(ListView)findViewById(R.id.list_friends);
        toolbar=(Toolbar)findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#2c2e3a\">Online Users</font>"));
        navf=(NavigationBarFragment)getSupportFragmentManager().findFragmentById(R.id.navfrag);
        //Initialize the navigation bar with toolbar
        navf.setUp(R.id.navfrag,(DrawerLayout)findViewById(R.id.drawer),toolbar);
        // Read before the threads start because RecieveData sends it first; if no name is stored,
        // println writes the text null.
        username = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("username", null);
        //Initialize async task for checking whether there is internet connection
        new Check_Internet().execute();
    }

    //Lets the player pick a color and starts the game against the other user
    private final Dialog newGameDialog(final String playertwo_name) {
        // Shown to the requester after an acceptance: the positive button plays White and the
        // negative button plays Black, and each one tells the peer the chosen color.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.option_new_game);
        builder.setMessage(R.string.start_new_game);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.white,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //send the chosen color to the other user side
                        send("users", playertwo_name, "color", "white");
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        playerone = prefs.getString("username",null);
                        playertwo=playertwo_name;
                        System.out.println("SentvaluefromFriends"+playerone);
                        System.out.println("two p in chess");
                        playWhite=true;
                        Intent droid = new Intent(FriendsActivty.this, DroidFish.class);
                        droid.putExtra("gameType", "Two Player");
                        droid.putExtra("playWhite", playWhite);
                        droid.putExtra("socket_value",playerone);
                        droid.putExtra("socket_valuetwo",playertwo);
                        System.out.println("two p in chess " + playWhite);
                        // False marks this side as the one that chose the color.
                        player = false;
                        startActivityForResult(droid, request_code);
                        // remove is sent after the launch call; the connections are then closed,
                        // and the screen finishes after the board has been requested.
                        send("remove");
                        out.close();
                        try{
                            in.close();
                            user.close();
                            socket.close();
                        }  catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Due to a technical failure, cannot connect to the server. Please try again later",Toast.LENGTH_SHORT).show();
                        }
                        finish();

                    }
                }
        );

        builder.setNegativeButton(R.string.black,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //send the chosen color to the other user side
                        // The chosen color is sent lowercase; startGame on the other side compares
                        // it with "white" and takes the opposite.
                        send("users", playertwo_name, "color", "black", "remove");
                        // In the Black path, the color and remove lines go out in one send call,
                        // and the streams are closed before the board is launched.
                        out.close();
                        try{
                            in.close();
                            user.close();
                            socket.close();
                        }  catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Due to a technical failure, cannot connect to the server. Please try again later",Toast.LENGTH_SHORT).show();
                        }
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        playerone = prefs.getString("username",null);
                        playertwo=playertwo_name;
                        System.out.println("SentvaluefromFriends"+playerone);
                        System.out.println("two p in chess");
                        playWhite=false;
                        player=false;
                        System.out.println("two p in chess " + playWhite);
                        // A failure to launch the board is caught here and shown as a Toast, and
                        // this path does not call finish.
                        try {
                            Intent droid = new Intent(FriendsActivty.this, DroidFish.class);
                            droid.putExtra("gameType", "Two Player");
                            droid.putExtra("playWhite", playWhite);
                            droid.putExtra("socket_value",playerone);
                            droid.putExtra("socket_valuetwo",playertwo);
                            startActivityForResult(droid, request_code);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Due to a technical failure, cannot connect to the server. Please try again later",Toast.LENGTH_SHORT).show();

                        }

                    }
                }
        );
        return builder.create();
    }
    /**
     * Opens the CallSocket screen; it takes a View so it can serve as a click handler.
     */
    void download(View view){
        Intent start=new Intent(this,CallSocket.class);
        startActivity(start);
    }
    private class Check_Internet extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread because hasActiveInternetConnection makes a network
            // request; the result is also kept in check_internet for onBackPressed.
            check_internet = hasActiveInternetConnection(getApplicationContext());
            //check for internet connection before displaying the server and online users list
            return check_internet;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread; the two threads are started independently, and nothing orders
            // the heartbeat connection relative to the list connection.
            if(result){
                //if there is internet connection then start the heartbeat and receiving threads
                new HeartBeat().start();
                new RecieveData().start();
            }
            else
                Toast.makeText(getApplicationContext(),"Please check your internet connection",Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the connections are closed afterwards.
        super.onBackPressed();

        // Only closes the connections when the check passed and the server took the connection,
        // since otherwise there are none.
        if(check_internet && out != null) {
            send("remove");
            out.close();
            try {
                // Closing the sockets makes the worker threads' blocked readLine calls throw,
                // which ends both loops.
                socket.close();
                in_beat.close();
                out_beat.close();
                in.close();
                user.close();
            }
            catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"Due to a technical failure, cannot connect to the server. Please try again later",Toast.LENGTH_SHORT).show();

            }
        }
    }

}
