/*
 * Start screen that picks Chinese or English artwork from the device locale. doRootClick opens the
 * media screen, the remote control or the Bluetooth connection screen. The media button is visible
 * only when isZh returns true.
 */
package com.jieli.aimate.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.connect.BluetoothConnectActivity;
import com.jieli.aimate.home.MainActivity;

import java.util.Locale;

public class RootActivity extends AppCompatActivity{

    private ImageButton mediaBtn,controlBtn;
    private ImageView titleImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_root);

        mediaBtn = findViewById(R.id.mediaBtn);
        controlBtn = findViewById(R.id.remoteBtn);
        titleImage = findViewById(R.id.titleImage);

        // Other locales get the English remote and title images, and the media button is made
        // INVISIBLE, so it keeps its layout space but can't be seen or tapped.
        if(isZh(this)){
            controlBtn.setImageDrawable(getResources().getDrawable(R.mipmap.aa_remote));
            mediaBtn.setVisibility(View.VISIBLE);
            titleImage.setImageDrawable(getResources().getDrawable(R.mipmap.aa_title));
        }else {
            controlBtn.setImageDrawable(getResources().getDrawable(R.mipmap.aa_remote_en));
            mediaBtn.setVisibility(View.INVISIBLE);
            titleImage.setImageDrawable(getResources().getDrawable(R.mipmap.aa_title_en));
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Routes clicks by view id. Each case starts a new activity on top of this one without
     * finishing it, so pressing back returns here.
     */
    public void doRootClick(View view){

        switch (view.getId()){
            case R.id.mediaBtn:
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);

                break;

            case R.id.remoteBtn:

                Intent remoteIntent = new Intent(this,RemoteActivity.class);
                startActivity(remoteIntent);

                break;
            case R.id.bluetooth:
                Intent intent1 = new Intent(this, BluetoothConnectActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Reads the language code of the configuration's primary locale and checks how it ends; for
     * example, "zh" gives true and "en" gives false.
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }


}
