package com.talriza.chess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the username. SplashScreensActivity opens it while the "login" flag is false; a name
 * sets the flag, is saved as "username" and is passed on to ChessAutomated.
 */
public class Login extends Activity {
    EditText username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.username);
    }

    public void login(View v) {
        String name = username.getText().toString();
        if (name.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter a username", Toast.LENGTH_SHORT).show();
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putBoolean("login", true)
                .putString("username", name)
                .commit();
        Intent chess = new Intent(this, ChessAutomated.class);
        chess.putExtra("username", name);
        startActivity(chess);
        finish();
    }
}
