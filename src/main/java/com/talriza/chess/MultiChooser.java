/*
 * Lets the user choose a side of a two-player chat: the initiator handler opens InitiatorBox and
 * the reciever handler opens MultiplayerLayout.
 */
package com.talriza.chess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MultiChooser extends AppCompatActivity {
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_chooser);
        toolbar = (Toolbar) findViewById(R.id.chooseMulTool);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.multi_chooser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item falls through to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void initiator(View v)
    {
        Intent i = new Intent(this,InitiatorBox.class);
        startActivity(i);
    }
    /**
     * The View parameter gives the signature a layout onClick handler needs; the name is used as
     * it stands.
     */
    public void reciever(View v)
    {
        Intent i=new Intent(this,MultiplayerLayout.class);
        startActivity(i);
    }
}
