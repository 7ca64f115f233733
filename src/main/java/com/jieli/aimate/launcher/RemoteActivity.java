/*
 * Runs a remote-control screen where buttons, hold-to-move arrows and a rotating wheel each turn
 * into short text commands sent through the Bluetooth client. Wheel bands and arrow presses go
 * straight to sendData. Speed, wobble and stop go through the doRemoteClick switch, where each
 * toggle both sends a command and enables or disables the other controls. Speed level, wobble and
 * stop state are saved in the private "data" preferences and read back in onCreate, so the screen
 * reopens with the same highlights and locked controls. Pausing the screen, the back button and
 * releasing an arrow all send "AT#DM0".
 */
package com.jieli.aimate.launcher;

import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;

public class RemoteActivity extends AppCompatActivity{

    private static final String TAG = "RemoteActivity";
    private ImageButton upBtn,downBtn,carBtn,musicBtn,hornBtn,lastBtn,suspendBtn,nextBtn,oneBtn,twoBtn,threeBtn;
    private ImageButton wobbleBtn,stopBtn;

    /**
     * Compared against each wheel reading so that a direction command goes out only when the
     * reading moves into a different band, not on every progress callback; progressValueOver puts
     * it back to 0.
     */
    private int derectionFlag = 0; //0 --中间  1--左  2--右
    private boolean isWobble;//摇摆状态
    /**
     * Persisted under the key "isPauseKey", while wobble uses "isWobbleKey".
     */
    private boolean isStop; //停止状态
    /**
     * Set to 1, 2 or 3 by the speed buttons; 0, the default when nothing is saved, matches no case
     * in onCreate and highlights no speed button.
     */
    private int speedValue;//速度档位标志
    private SoundPool sp;//声明一个SoundPool
    Vibrator vibrator;
    /**
     * editor and pref both open the same private "data" file; writes go through editor.apply() and
     * reads through pref.
     */
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    WheelRotate roteteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_remote);

        upBtn = findViewById(R.id.upBtn);
        downBtn = findViewById(R.id.downBtn);
        wobbleBtn = findViewById(R.id.wobbleBtn);
        stopBtn = findViewById(R.id.stopBtn);
        oneBtn = findViewById(R.id.oneBtn);
        twoBtn = findViewById(R.id.twoBtn);
        threeBtn = findViewById(R.id.threeBtn);
        carBtn = findViewById(R.id.carBtn);
        musicBtn = findViewById(R.id.musicBtn);
        hornBtn = findViewById(R.id.hornBtn);
        lastBtn = findViewById(R.id.lastBtn);
        suspendBtn = findViewById(R.id.suspendBtn);
        nextBtn = findViewById(R.id.nextBtn);
        wobbleBtn = findViewById(R.id.wobbleBtn);
        stopBtn = findViewById(R.id.stopBtn);

        // The arrows use touch listeners instead of click handling because they need both the
        // press and the release as separate commands.
        upBtn.setOnTouchListener(new touchAction());
        downBtn.setOnTouchListener(new touchAction());

        roteteView = findViewById(R.id.rotateView);
        roteteView.setOnProgressValueListener(new WheelRotate.OnProgressValueListener() {
            @Override
            public void progressValueChanged(float progreessValue) {
                // Below 0.4 is left, from 0.4 up to but not including 0.6 is centre, and 0.6 or
                // more is right. For example, readings 0.3, 0.35, 0.5 send "AT#DL0" once and then
                // "AT#DN0" once, because the flag blocks repeats within a band.
                if (progreessValue < 0.4){
                    if (derectionFlag!=1){
                        Log.e(TAG, "向左");
                        derectionFlag = 1;
                        sendData("AT#DL0");
                    }
                }else if (progreessValue < 0.6){
                    if (derectionFlag!=0) {
                        Log.e(TAG, "中间");
                        derectionFlag = 0;
                        sendData("AT#DN0");
                    }
                }
                else {
                    if (derectionFlag != 2) {
                        Log.e(TAG, "向右");
                        derectionFlag = 2;
                        sendData("AT#DR0");
                    }
                }
            }

            @Override
            public void progressValueOver(float progreessValue) {
                Log.e(TAG,"停止");
                sendData("AT#DN0");
                derectionFlag = 0;
            }
        });

        editor = getSharedPreferences("data",MODE_PRIVATE).edit();
        pref = getSharedPreferences("data", MODE_PRIVATE);

        sp = new SoundPool(10, 1, 5);

        // Saved state is read before the buttons are adjusted; with nothing saved this gives speed
        // 0, no wobble and no stop.
        speedValue = pref.getInt("speedKey", 0);
        isWobble = pref.getBoolean("isWobbleKey",false);
        isStop = pref.getBoolean("isPauseKey",false);

        // The cases match the values doRemoteClick stores for the one, two and three buttons; any
        // other value keeps the layout's own backgrounds.
        switch (speedValue) {
            case 1:
                oneBtn.setBackground(getResources().getDrawable(R.drawable.aa_one_sel));
                twoBtn.setBackground(getResources().getDrawable(R.drawable.aa_two_nor));
                threeBtn.setBackground(getResources().getDrawable(R.drawable.aa_three_nor));
                break;
            case 2:
                oneBtn.setBackground(getResources().getDrawable(R.drawable.aa_one_nor));
                twoBtn.setBackground(getResources().getDrawable(R.drawable.aa_two_sel));
                threeBtn.setBackground(getResources().getDrawable(R.drawable.aa_three_nor));
                break;
            case 3:
                oneBtn.setBackground(getResources().getDrawable(R.drawable.aa_one_nor));
                twoBtn.setBackground(getResources().getDrawable(R.drawable.aa_two_nor));
                threeBtn.setBackground(getResources().getDrawable(R.drawable.aa_three_sel));
        }

        // A saved stop state wins over a saved wobble state: isWobble is cleared here so the block
        // below is skipped. The stop button itself stays enabled so it can be pressed to resume.
        if (isStop) {
            stopBtn.setBackground(getResources().getDrawable(R.drawable.aa_stop_s));
            isWobble = false;

            oneBtn.setEnabled(false);
            twoBtn.setEnabled(false);
            threeBtn.setEnabled(false);
            upBtn.setEnabled(false);
            downBtn.setEnabled(false);
            wobbleBtn.setEnabled(false);

            roteteView.setUserInterface(false);
        }
        // Wobble locks every motion control including stop, so only the wobble button can turn it
        // off.
        if (isWobble) {
            oneBtn.setEnabled(false);
            twoBtn.setEnabled(false);
            threeBtn.setEnabled(false);
            stopBtn.setEnabled(false);
            upBtn.setEnabled(false);
            downBtn.setEnabled(false);

            roteteView.setUserInterface(false);
            wobbleBtn.setBackground(getResources().getDrawable(R.drawable.aa_wobble_s));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "onRestoreInstanceState: " );
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: " );
        // Sends the same command as releasing an arrow whenever the screen loses the foreground,
        // including after the back button has already sent it and called finish.
        sendData("AT#DM0");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: " );

    }

    /**
     * One click handler shared by the screen's buttons, choosing the command by view id. Car,
     * music, horn, last, suspend and next only send a command; the other buttons also change the
     * UI and the preferences.
     */
    public void doRemoteClick(View view){

        switch (view.getId()){
            case R.id.carBtn:
                sendData("AT#T10");
                break;

            case R.id.musicBtn:
                sendData("AT#T20");
                break;
            case R.id.hornBtn:
                sendData("AT#T30");
                break;
            case R.id.lastBtn:
                sendData("AT#T40");
                break;
            case R.id.suspendBtn:
                sendData("AT#T50");
                break;
            case R.id.nextBtn:
                sendData("AT#T60");
                break;
            // Each speed button sends its own command, highlights only itself and saves 1, 2 or 3
            // so that onCreate can restore the highlight.
            case R.id.oneBtn:
                sendData("AT#M30");

                oneBtn.setBackground(getResources().getDrawable(R.drawable.aa_one_sel));
                twoBtn.setBackground(getResources().getDrawable(R.drawable.aa_two_nor));
                threeBtn.setBackground(getResources().getDrawable(R.drawable.aa_three_nor));
                editor.putInt("speedKey",1);
                editor.apply();
                break;
            case R.id.twoBtn:
                sendData("AT#M40");

                oneBtn.setBackground(getResources().getDrawable(R.drawable.aa_one_nor));
                twoBtn.setBackground(getResources().getDrawable(R.drawable.aa_two_sel));
                threeBtn.setBackground(getResources().getDrawable(R.drawable.aa_three_nor));
                editor.putInt("speedKey",2);
                editor.apply();
                break;
            case R.id.threeBtn:
                sendData("AT#M50");

                oneBtn.setBackground(getResources().getDrawable(R.drawable.aa_one_nor));
                twoBtn.setBackground(getResources().getDrawable(R.drawable.aa_two_nor));
                threeBtn.setBackground(getResources().getDrawable(R.drawable.aa_three_sel));
                editor.putInt("speedKey",3);
                editor.apply();
                break;

            case R.id.backButton:
                sendData("AT#DM0");
                finish();
                break;
            case R.id.wobbleBtn:
                // Toggling wobble first resets the stop button's image. It then locks or unlocks
                // the speed, arrow and wheel controls and writes the new value under
                // "isWobbleKey".
                stopBtn.setBackground(getResources().getDrawable(R.drawable.aa_stop));
                isWobble = !isWobble;
                if (isWobble){
                    sendData("AT#M10");
                    oneBtn.setEnabled(false);
                    twoBtn.setEnabled(false);
                    threeBtn.setEnabled(false);
                    upBtn.setEnabled(false);
                    downBtn.setEnabled(false);

                    roteteView.setUserInterface(false);
                    wobbleBtn.setBackground(getResources().getDrawable(R.drawable.aa_wobble_s));

                    editor.putBoolean("isWobbleKey",true);
                    editor.apply();
                }else {
                    // Goes through sendMidData, so both "1" digits are sent as raw values 1 and 1,
                    // not as ASCII.
                    sendMidData("AT#M11");
                    oneBtn.setEnabled(true);
                    twoBtn.setEnabled(true);
                    threeBtn.setEnabled(true);
                    stopBtn.setEnabled(true);
                    upBtn.setEnabled(true);
                    downBtn.setEnabled(true);

                    roteteView.setUserInterface(true);
                    wobbleBtn.setBackground(getResources().getDrawable(R.drawable.aa_wobble));
                    editor.putBoolean("isWobbleKey",false);
                    editor.apply();
                }
                break;
            case R.id.stopBtn:
                // Any stop press clears wobble, both in memory and under "isWobbleKey", so the
                // stop path never leaves a saved wobble state behind.
                isStop = !isStop;
                isWobble = false;
                if (isStop) {
                    sendData("AT#M20");
                    oneBtn.setEnabled(false);
                    twoBtn.setEnabled(false);
                    threeBtn.setEnabled(false);
                    upBtn.setEnabled(false);
                    downBtn.setEnabled(false);

                    roteteView.setUserInterface(false);
                    stopBtn.setBackground(getResources().getDrawable(R.drawable.aa_stop_s));

                    wobbleBtn.setBackground(getResources().getDrawable(R.drawable.aa_wobble));
                    wobbleBtn.setEnabled(false);

                    editor.putBoolean("isPauseKey",true);
                    editor.putBoolean("isWobbleKey",false);
                    editor.apply();
                }else {
                    // As on the wobble-off path, "AT#M21" goes through sendMidData, so bytes 4 and
                    // 5 are the raw values 2 and 1.
                    sendMidData("AT#M21");
                    oneBtn.setEnabled(true);
                    twoBtn.setEnabled(true);
                    threeBtn.setEnabled(true);
                    stopBtn.setEnabled(true);
                    upBtn.setEnabled(true);
                    downBtn.setEnabled(true);

                    roteteView.setUserInterface(true);

                    wobbleBtn.setEnabled(true);
                    stopBtn.setBackground(getResources().getDrawable(R.drawable.aa_stop));

                    editor.putBoolean("isPauseKey",false);
                    editor.putBoolean("isWobbleKey",false);
                    editor.apply();

                }
            break;
        }
    }


    // Builds an 8-byte command: ASCII text, digit at index 4 as raw value, then CR LF
    private void sendData(String strHox){
        Log.e(TAG, "sendData: "+strHox);
        // Callers must pass at most six ASCII bytes. Bytes 6 and 7 are always overwritten with CR
        // and LF, shorter input leaves zero bytes in between, and more than eight bytes would run
        // past the array. For example, "AT#M30" becomes 'A','T','#','M',3,'0',CR,LF, while
        // "AT#DL0" stays all ASCII because index 4 is 'L'.
        byte[] cmd = new byte[8];
        byte[] tou = strHox.getBytes();

        int index = 0;
        for (int j=0;j<tou.length;j++){
            // Only a digit '0' to '9' (48 to 57) at index 4 is shifted to its numeric value; a
            // digit at any other index stays ASCII.
            if (j==4 && 48 <= tou[j] && tou[j] < 58){
                cmd[index++] = (byte) (tou[j] - 48);
            }else {
                cmd[index++] = tou[j];
            }
        }
        cmd[6] = (byte) 0x0D;
        cmd[7] = (byte) 0x0A;
        // The framed bytes are wrapped as a custom command and sent asynchronously through the
        // shared client instance, so this method returns before any response arrives.
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildCustomCmd(cmd), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                if(cmd.getStatus() != 0){

                }
            }

            @Override
            public void onErrCode(BaseError baseError) {

            }
        });
    }

    // Like sendData, but digits at index 4 and 5 are both sent as raw values
    private void sendMidData(String strHox){
        Log.e(TAG, "sendData: "+strHox);
        byte[] cmd = new byte[8];
        byte[] tou = strHox.getBytes();

        int index = 0;
        for (int j=0;j<tou.length;j++){
            if (j==4 && 48 <= tou[j] && tou[j] < 58){
                cmd[index++] = (byte) (tou[j] - 48);
            }else if (j==5 && 48 <= tou[j] && tou[j] < 58){
                cmd[index++] = (byte) (tou[j] - 48);
            }
            else {
                cmd[index++] = tou[j];
            }
        }
        cmd[6] = (byte) 0x0D;
        cmd[7] = (byte) 0x0A;
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildCustomCmd(cmd), new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                if(cmd.getStatus() != 0){

                }
            }

            @Override
            public void onErrCode(BaseError baseError) {

            }
        });
    }


    /**
     * Press-and-hold handler for up and down. DOWN sends the move command and UP (or CANCEL) sends
     * the release command.
     */
    private class touchAction implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only press, release and cancel are handled; moves and other actions send nothing.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    Log.e(TAG, "touchAction: ======按下" );
                    switch (v.getId()){
                        case R.id.upBtn:
                            sendData("AT#DT0");
                            // The pressed image goes on at DOWN and comes off at UP or CANCEL, so
                            // the button looks held for as long as the finger stays down.
                            upBtn.setBackground(getResources().getDrawable(R.drawable.aa_top_s));
                            break;
                        case R.id.downBtn:
                            sendData("AT#DB0");
                            downBtn.setBackground(getResources().getDrawable(R.drawable.aa_bottom_s));
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The release command goes out for either arrow before the image switch, so a
                    // cancelled gesture still sends it.
                    sendData("AT#DM0");
                    switch (v.getId()){
                        case R.id.upBtn:
                            upBtn.setBackground(getResources().getDrawable(R.drawable.aa_top));
                            break;
                        case R.id.downBtn:
                            downBtn.setBackground(getResources().getDrawable(R.drawable.aa_bottom));
                            break;
                    }
                    break;
            }

            // Returning true consumes the DOWN, which Android needs in order to deliver the later
            // UP or CANCEL to this listener; it also keeps the view's own click handling from
            // firing.
            return true;
        }
    }
}
