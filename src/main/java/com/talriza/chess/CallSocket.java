/*
 * Shows a progress dialog if the toggler switch is already on when the screen is created, and a
 * background thread fills the dialog to completion and then dismisses it.
 */
package com.talriza.chess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Switch;

public class CallSocket extends Activity {


        Switch toggler;
        ProgressDialog progress;

        protected void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.socket_view);
            toggler = (Switch) findViewById(R.id.toggler);

            // The switch state is read only once, here in onCreate.
            if(toggler.isChecked()){
                send_req();
        }}
        public void send_req() {

        progress = new ProgressDialog(this);
        progress.setMessage("Downloading Music");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();

            Thread t = new Thread(){
                public void run(){
                    int jumpTime = 0;
                    // Progress rises by 5 every 200 ms, so 20 steps take about 4 seconds to reach
                    // 100; an interrupted sleep skips that step's increment and the loop keeps
                    // going.
                    while(jumpTime<100){
                        try {
                            sleep(200);
                            jumpTime +=5;
                            progress.setProgress(jumpTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    progress.dismiss();
                }

            };
            t.start();
        }};
