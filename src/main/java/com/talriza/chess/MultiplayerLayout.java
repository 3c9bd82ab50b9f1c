/*
 * Shows the joining side's chat screen. onCreate binds the toolbar, message container and input
 * field. send appends each non-empty message as a white-on-primary bubble and clears the field. No
 * connection is opened here, and the bubbles live only in the view hierarchy, so a recreated
 * activity starts with an empty container.
 */
package com.talriza.chess;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MultiplayerLayout extends AppCompatActivity {
    EditText SendMessage;
    LinearLayout ChatWindow;
    TextView tv;
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_layout);
        toolbar = (Toolbar) findViewById(R.id.multiToolbar);
        setSupportActionBar(toolbar);
        ChatWindow=(LinearLayout)findViewById(R.id.chatbox);
        SendMessage=(EditText)findViewById(R.id.receiveEd);
    }
    public void send(View v){
        if(!SendMessage.getText().toString().isEmpty()) {
            tv=new TextView(this);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setText(SendMessage.getText().toString());
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(22);
            // R.color.primary here against primary_green in InitiatorBox lets the two screens' own
            // messages differ in colour.
            tv.setBackgroundColor(getResources().getColor(R.color.primary));
            tv.setPadding(8, 8, 8, 8);
            ChatWindow.addView(tv,lp);
            SendMessage.setText("");
        }
    }

}
