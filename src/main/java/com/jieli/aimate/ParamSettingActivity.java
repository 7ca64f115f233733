/*
 * Settings screen that shows the values stored in ParamSettings and writes each change straight
 * back. It covers an app-parameter switch, ASR/TTS and NLP platform choices, a TTS type choice and
 * two Speex playback switches. Each control is set from the stored value before it gets its
 * listener, so filling the screen writes nothing back.
 */
package com.jieli.aimate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jieli.aimate.utils.ParamSettings;
import com.jieli.component.base.Jl_BaseActivity;

public class ParamSettingActivity extends Jl_BaseActivity {

    private RadioGroup asrRg;
    private CheckBox enableAppParamCB;
    private RadioGroup nlpRg;
    private RadioGroup ttstypeRg;
    private CheckBox playFileSpeex;
    private CheckBox playStreamSpeex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_setting);

        enableAppParamCB = findViewById(R.id.app_enable);
        enableAppParamCB.setChecked(ParamSettings.getInstance().isEnableAppParam());
        enableAppParamCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParamSettings.getInstance().setEnableAppParam(isChecked);
            }
        });

        asrRg = findViewById(R.id.rg_asr_tts);
        // A stored platform of 0 selects the rb_platform_baidu button, and any other value selects
        // rb_platform_ifly. The listener writes back 0 or 1 the same way, so a stored 5 would be
        // rewritten as 1 on the next change.
        asrRg.check(ParamSettings.getInstance().getAsrAnaTtsPlatform() == 0?R.id.rb_platform_baidu:R.id.rb_platform_ifly);
        asrRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int platform = R.id.rb_platform_baidu==checkedId?0:1;
                ParamSettings.getInstance().setAsrAnaTtsPlatform(platform);
            }
        });

        nlpRg = findViewById(R.id.rg_platform);
        // Same mapping for the NLP platform: 0 is the rb_platform_oldtree button, and every other
        // value is rb_platform_deepbrain.
        nlpRg.check(ParamSettings.getInstance().getNlpPlatform() == 0?R.id.rb_platform_oldtree:R.id.rb_platform_deepbrain);
        nlpRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ParamSettings.getInstance().setNlpPlatform(R.id.rb_platform_oldtree == checkedId?0:1);
            }
        });

        ttstypeRg = findViewById(R.id.rg_tts_type);
        // The TTS type is a position counted among RadioButton children only, so other views in
        // the group are skipped. Example: children RadioButton, divider, RadioButton, RadioButton
        // with stored type 2 check the fourth child. A type past the last button checks nothing.
        int index = 0;
        int type = ParamSettings.getInstance().getTtsType();
        for(int i=0;i<ttstypeRg.getChildCount();i++) {
            View childView = ttstypeRg.getChildAt(i);
            if(childView instanceof RadioButton) {
                if(index == type) {
                    ttstypeRg.check(ttstypeRg.getChildAt(i).getId());
                }
                index++;
            }
        }

        ttstypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reverses the mapping above by counting the RadioButtons before the checked one.
                // Checking the fourth child in that example stores 2.
                int index = 0;
                for(int i=0;i<ttstypeRg.getChildCount();i++) {
                    View childView = ttstypeRg.getChildAt(i);
                    if(childView instanceof RadioButton) {
                        if(ttstypeRg.getChildAt(i).getId() == checkedId) {
                            break;
                        }
                        index++;
                    }
                }
                ParamSettings.getInstance().setTtsType(index);
            }
        });

        playStreamSpeex = findViewById(R.id.play_streamm_speex);
        playStreamSpeex.setChecked(ParamSettings.getInstance().isPlayStream());
        playStreamSpeex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParamSettings.getInstance().setPlayStream(isChecked);
            }
        });

        playFileSpeex = findViewById(R.id.play_file_speex);
        playFileSpeex.setChecked(ParamSettings.getInstance().isPlayFile());
        playFileSpeex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ParamSettings.getInstance().setPlayFile(isChecked);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
