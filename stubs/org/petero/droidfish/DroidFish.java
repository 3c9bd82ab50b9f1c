package org.petero.droidfish;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.widget.TextView;

import com.talriza.chess.ChessAutomated;

/**
 * Stand-in for DroidFish, the separate chess GUI and engine this app hands its games to; it is
 * not rebuilt here. It shows the "gameType" it was started with, keeps its extras in its intent,
 * takes the board socket as its own and keeps the last value handed to each call of the board
 * link.
 */
public class DroidFish extends Activity {
    public static BluetoothSocket mmSocket;
    public String bluetoothData;
    public String receivedData;
    public String continueData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mmSocket = ChessAutomated.mmSocket;
        TextView gameType = new TextView(this);
        gameType.setText(getIntent().getStringExtra("gameType"));
        setContentView(gameType);
    }

    public void setBluetoothData(String data) {
        bluetoothData = data;
    }

    public void setReceivedData(String data) {
        receivedData = data;
    }

    public void gameContinue(String data) {
        continueData = data;
    }
}
