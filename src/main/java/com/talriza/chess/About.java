/*
 * Shows the installed package's version name and version code on the about screen, and its open
 * handler starts the developer screen.
 */
package com.talriza.chess;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView about = (TextView)findViewById(R.id.textView1);
        try {
            PackageManager pinfo = getPackageManager();
            // Flag 0 asks only for the base package info of this app's own package; a
            // NameNotFoundException is just printed, so the text view keeps its layout text.
            PackageInfo info = pinfo.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            int versionCode =  info.versionCode;
            Log.d("Version",""+version);
            // When the version name is null, a short toast appears instead of the version text.
            if(version != null){
                about.setText("Square Off \n Version Name:"+version+" \n Version Code: "+versionCode);
            }
            else{
                Toast.makeText(getApplicationContext(),"No version found",Toast.LENGTH_SHORT).show();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    public void open(View view){
        Intent intent = new Intent(this,Activity_developer.class);
        startActivity(intent);
    }
}
