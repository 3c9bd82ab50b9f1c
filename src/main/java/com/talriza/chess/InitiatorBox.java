/*
 * Runs the chat screen for the side that starts a two-player session. onCreate binds the toolbar,
 * the message container and the input field, then starts a background thread running Connect.
 * Connect builds a SocketConnector off the UI thread and, if that works, posts a small
 * "Connected!" bubble back onto the UI thread. send adds typed text to the same container, and
 * only UI-thread code ever touches that container.
 */
package com.talriza.chess;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvolio.twoplayer.SocketConnector;

import java.util.Scanner;

public class InitiatorBox extends AppCompatActivity {
    EditText SendMessage;
    LinearLayout ChatWindow;
    TextView tv;
    TextView connectMessage;
       SocketConnector so;
       Scanner scan;

    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiator_box);

        toolbar = (Toolbar) findViewById(R.id.initmultiToolbar);
        setSupportActionBar(toolbar);

        ChatWindow=(LinearLayout)findViewById(R.id.initchatbox);
        SendMessage=(EditText)findViewById(R.id.initEd);

        Connect c = new Connect();

        // Connect runs on a plain Thread so whatever socketConnect does cannot block onCreate; no
        // reference to the thread is kept, so nothing here can join or stop it.
        Thread connecting=new Thread(c);
        connecting.start();
    }
    /**
     * The View parameter keeps the signature a layout onClick attribute needs. A typed text is
     * appended as a green bubble and the field is cleared.
     */
    public void send(View v){
        // Only a truly empty field is skipped: text made only of spaces is not empty and still
        // adds a bubble.
        if(!SendMessage.getText().toString().isEmpty()) {
            tv=new TextView(this);
            // WRAP_CONTENT on both axes sizes each bubble to its own text instead of the full row
            // width.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setText(SendMessage.getText().toString());
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(22);
            tv.setBackgroundColor(getResources().getColor(R.color.primary_green));
            tv.setPadding(8, 8, 8, 8);
            ChatWindow.addView(tv,lp);
            SendMessage.setText("");
        }
    }

      /**
       * Opens the SocketConnector. Any exception is logged here and not rethrown, so the thread
       * ends either way; only a connection that opened is reported.
       */
      class Connect implements Runnable{

        @Override
        public void run() {

            try {
                scan = new Scanner(System.in);

                so = new SocketConnector();
                so.socketConnect();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Log.d("Error","NOT CONNECTED");
                // Cleared so the finally block sees null and skips the success message, even when
                // the constructor worked and only socketConnect threw.
                so = null;
            }
            finally {
                // Views may only be changed on the main thread, so the status bubble is built
                // inside runOnUiThread and not here on the worker thread.
                if (so != null) runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        connectMessage=new TextView(InitiatorBox.this);
                        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        connectMessage.setText("Connected!");
                        connectMessage.setTextColor(Color.WHITE);
                        // Size 12 against the 22 used in send keeps the status line visibly
                        // smaller than chat messages.
                        connectMessage.setTextSize(12);
                        connectMessage.setBackgroundColor(getResources().getColor(R.color.accent));
                        connectMessage.setPadding(8, 8, 8, 8);
                        ChatWindow.addView(connectMessage,lp);
                    }
                });

            }
        }

    }

}
