/*
 * Lets the user pick the product type, AI box or Bluetooth box, saves it in shared preferences and
 * opens the matching main screen. The previously saved type decides what confirming does. Choosing
 * the same type only closes this screen. A new type closes the old main screen when this one was
 * opened from it, drops the Bluetooth connection and device history, and starts the other main
 * activity.
 */
package com.jieli.aimate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.JLTuringAi.utils.PreferencesHelper;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.utils.Constant;
import com.jieli.btmate.BtMateMainActivity;
import com.jieli.component.ActivityManager;
import com.jieli.component.Logcat;
import com.jieli.component.utils.ToastUtil;

public class ProductSelectActivity extends AppCompatActivity {


    @BindView(R.id.iv_product_back)
    ImageView ivProductBack;
    @BindView(R.id.rg_product)
    RadioGroup rgProduct;
    private boolean showBack;
    private int oldType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_select);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (getIntent() != null) {
            // The back button is shown only when the caller asks for it. The same flag later tells
            // toMainActivity that an old main screen may still be open.
            showBack = intent.getBooleanExtra(Constant.KEY_PRODUCT_SHOW_BACK, false);
            ivProductBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        }
        SharedPreferences sh = PreferencesHelper.getSharedPreferences(this);
        // Reads -1 when nothing has been saved yet. Only the Bluetooth type is preselected here.
        oldType = sh.getInt(Constant.KEY_PRODUCT_TYPE, -1);
        // 2: 蓝牙音箱版本
        if (oldType == Constant.PRODUCT_TYPE_BT) {
            rgProduct.check(R.id.rbtn_bt_box);
        }
    }

    @OnClick(R.id.btn_sure)
    public void onViewClicked() {
        int selectedId = rgProduct.getCheckedRadioButtonId();
        // Stays -1 when no radio button is checked, which shows a toast instead of saving.
        int type = -1;
        if (selectedId == R.id.rbtn_ai_box) {
            type = Constant.PRODUCT_TYPE_AI;
        } else if (selectedId == R.id.rbtn_bt_box) {
            type = Constant.PRODUCT_TYPE_BT;
        }
        if (type != -1) {
            PreferencesHelper.putIntValue(getApplicationContext(), Constant.KEY_PRODUCT_TYPE, type);
            toMainActivity(type);
        } else {
            ToastUtil.showToastShort("请选择版本类型");
        }
    }

    private void toMainActivity(int type) {
        Logcat.e("SpeechAiManager", "toMainActivity");
        // On a first run oldType is -1, so any choice takes the else branch and starts a main
        // activity.
        if (type == oldType) {
            finish();
        } else {
            // Example: saved AI, chosen BT, opened with the back button shown. The AI assistant is
            // released, MainActivity is finished, the device is disconnected and
            // BtMateMainActivity starts.
            if (oldType == Constant.PRODUCT_TYPE_AI && showBack) {
                AiManager.getInstance().release();
                if(ActivityManager.getInstance().findActivtyByName(MainActivity.class.getName())!=null) {
                    ActivityManager.getInstance().findActivtyByName(MainActivity.class.getName()).finish();
                }

            } else if (oldType == Constant.PRODUCT_TYPE_BT && showBack) {
                if(ActivityManager.getInstance().findActivtyByName(BtMateMainActivity.class.getName())!=null) {
                    ActivityManager.getInstance().findActivtyByName(BtMateMainActivity.class.getName()).finish();
                }
            }
            // Device history and the connection are cleared on every type change, so the new main
            // screen starts with no device linked to the old type.
            BluetoothClient.getInstance().clearHistoryDeviceRecord();
            BluetoothClient.getInstance().disconnectDevice();
            Intent intent = new Intent(this, type == Constant.PRODUCT_TYPE_BT ? BtMateMainActivity.class : MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @OnClick(R.id.iv_product_back)
    public void onBackClicked() {
        finish();
    }
}
