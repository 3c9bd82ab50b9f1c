/*
 * Fades in the logo and, when the fade ends, opens ChessAutomated if the login flag is set or
 * Login otherwise, finishing itself either way. Two click handlers instead launch DroidFish
 * directly. Each sets ChessAutomated.withBoard and a gameType extra and waits for a result under
 * request_code.
 */
package com.talriza.chess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flaviofaria.kenburnsview.KenBurnsView;

import org.petero.droidfish.DroidFish;

public class SplashScreensActivity extends Activity implements Animation.AnimationListener {
    private KenBurnsView mKenBurns;
    TextView b1;
    Button b2,button2;
    private TextView welcomeText;
    private ImageView main_logo;
    Animation animFadein;
    /**
     * Splash screen options
     */
    public static final String SPLASH_SCREEN_OPTION = "com.talriza.chess.SplashScreensActivity";

    public static final String SPLASH_SCREEN_OPTION_1 = "Option 1";


    public static final String SPLASH_SCREEN_OPTION_2 = "Option 2";

    public static final String SPLASH_SCREEN_OPTION_3 = "Option 3";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        button2 = (Button) findViewById(R.id.button2);
        main_logo = (ImageView) findViewById(R.id.logo);

        animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);
        main_logo.startAnimation(animFadein);
        // The listener still gets onAnimationEnd although it is set after startAnimation, because
        // the animation only runs on later frames.
        animFadein.setAnimationListener(this);

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flag defaults to false, so a first run opens Login; logging out through
        // NavigationBarFragment sets it back to false.
        boolean login = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("login", false);
        if (login) {
            Intent ii = new Intent(SplashScreensActivity.this,
                    ChessAutomated.class);
            startActivity(ii);
            // Finishing removes the splash screen from the back stack, so Back from the next
            // screen does not return here.
            finish();
        } else {
            Intent log = new Intent(SplashScreensActivity.this, Login.class);
            startActivity(log);
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    public void abcd(View v)
    {
        // The static flag is set before the launch so it is already in place when the chess
        // activity starts.
        ChessAutomated.withBoard=true;
        Intent droid = new Intent(this, DroidFish.class);
        droid.putExtra("gameType","White");
        startActivityForResult(droid,request_code);
        Toast.makeText(getBaseContext(),"White selected",Toast.LENGTH_LONG).show();
    }
    /**
     * Field initializers run when the activity is constructed, so this is 10 before any click
     * handler can use it.
     */
    int request_code = 10;
    public void cvc_demo(View v)
    {
        Intent droid = new Intent(this, DroidFish.class);
        droid.putExtra("gameType","Computer");
        ChessAutomated.withBoard=true;
        startActivityForResult(droid,request_code);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void login(View v){
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request code 10 shows a toast with the returned data URI.
        if (requestCode == request_code && resultCode == Activity.RESULT_OK)
            Toast.makeText(this, data.getData().toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }

}
