/*
 * A developer screen that sends fixed test commands over ChessAutomated.mmSocket through one
 * ConnectedThread and shows the last sent and received strings in two text views. Three-letter
 * commands are framed as x + code + z, so button1 sends xORGz, while motor sends an unframed $ + x
 * + & + y string. Each handler stores the command body in data_send before updatesend shows it,
 * and setData does the same for received text through updaterecieved.
 */
package com.talriza.chess;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvolio.bluetooth.ConnectedThread;

public class Activity_developer extends Activity {

    ConnectedThread connect;

    String data_send;

    String data_recieved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_developer);
        // The thread is created and sent xTSTz before start() is called, and every later handler
        // reuses this same connect instance.
        connect = new ConnectedThread(ChessAutomated.mmSocket);
        connect.sendB("xTSTz".getBytes());
        connect.start();
    }

    public void setData(String data){
        data_recieved = data;
        updaterecieved();
    }

    public void button1(View view){
        data_send = "ORG";
        connect.sendB("xORGz".getBytes());
        updatesend();
    }

    public void calib(View view){
        data_send = "CLB";
        connect.sendB("xCLBz".getBytes());
        updatesend();
    }

    public void buzzer(View view){
        data_send = "BUZ";
        connect.sendB("xBUZz".getBytes());
        updatesend();
    }

    public void z_axis(View view){
        data_send = "ZAX";
        connect.sendB("xZAXz".getBytes());
        updatesend();
    }

    public void keypad(View view){
        data_send = "KEY";
        connect.sendB("xKEYz".getBytes());
        updatesend();
    }

    public void motor(View view){
        EditText xvalue = (EditText)findViewById(R.id.xvalue);
        EditText yvalue = (EditText)findViewById(R.id.yvalue);
        String xval = xvalue.getText().toString();
        String yval = yvalue.getText().toString();
        // With x 120 and y 45 this gives $120&45, and empty fields still send $&.
        data_send = "$"+xval+"&"+yval;
        connect.sendB(("$"+xval+"&"+yval).getBytes());
        updatesend();
    }


    void updatesend(){
        TextView send = (TextView)findViewById(R.id.senddata);
        send.setText(""+ data_send);
    }

    void updaterecieved(){
        TextView send = (TextView)findViewById(R.id.datagot);
        send.setText(""+ data_recieved);
    }

}
