/*
 * Edits a single alarm that arrives as JSON in the hosting activity's intent, then sends it to the
 * device through the shared BluetoothClient. onCreate parses the JSON into alarmBean, which is the
 * only working copy: the pickers, the switch and the dialogs all write into it. The name and
 * repeat dialogs keep their widgets in fields, and refreshAlarmInfo reads whichever of those
 * fields are set when a dialog is confirmed, updates the bean and redraws the labels. Saving
 * checks the name and then sends an add-or-change command, while delete sends a delete command; on
 * status 0 either one closes the activity. The Bluetooth listener is registered in onCreateView
 * and removed in onDestroyView, and any connection event it receives closes the activity.
 */
package com.jieli.aimate.alarm;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.widget.WheelView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.utils.Constant;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DefaultAlarmSettingFragment extends Jl_BaseFragment {
    private WheelView hourPicker;
    private WheelView minPicker;
    private TextView tvName;
    private TextView tvRepeat;
    private RelativeLayout rlName;
    private RelativeLayout rlRepeat;
    private Button btnDeleteAlarm;
    private SwitchButton swOpenStatus;
    private Jl_Dialog weekDialog;
    private Jl_Dialog repeatDialog;
    private Jl_Dialog namedDialog;
    private EditText etName;
    /**
     * Text field of the name dialog. Once the dialog is built it stays set, so every later confirm
     * of any dialog copies its text into the bean.
     */
    private CheckBox repeats[];
    /**
     * Repeat-mode checkboxes from the last repeat dialog, in layout order. Set to null while the
     * name dialog is open so its confirm leaves the repeat mode alone.
     */
    private CheckBox weeks[];
    /**
     * Seven weekday checkboxes. Index i maps to bit i+1 of the repeat mode.
     */
    private AlarmBean alarmBean;
    private boolean isAdd;
    private TextView tvTitle;
    /**
     * Heading shown on the screen. onCreate replaces it when a new alarm is being added.
     */
    private String title = "闹钟编辑";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra flag defaults to true, so an intent without it is treated as adding a new
        // alarm and the delete button is hidden.
        String alarmJson = getActivity().getIntent().getStringExtra(Constant.KEY_ALARM_EDIT);
        isAdd = getActivity().getIntent().getBooleanExtra(Constant.KEY_ALARM_EDIT_FLAG, true);
        if (TextUtils.isEmpty(alarmJson)) {
            // finish() does not return from this method, so execution goes on. The null check
            // below still has to leave a usable bean for onCreateView.
            getActivity().finish();
        }
        try {
            alarmBean = new Gson().fromJson(alarmJson, AlarmBean.class);
        } catch (JsonParseException e) {
            alarmBean = null;
        }
        if (alarmBean == null) {
            getActivity().finish();
            // The closing screen is built around an empty alarm.
            alarmBean = new AlarmBean();
        }
        if (isAdd) {
            title = "新建闹钟";
        }

        Logcat.e(TAG, "aralrm-->" + alarmJson);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_defalut_alarm_setting, container, false);
        // Paired with the unregister in onDestroyView so the callback does not outlive the view it
        // finishes.
        BluetoothClient.getInstance().registerEventListener(callback);
        initView(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        BluetoothClient.getInstance().unregisterEventListener(callback);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static Jl_BaseFragment newInstance() {
        return new DefaultAlarmSettingFragment();
    }

    private void initView(View view) {
        hourPicker = view.findViewById(R.id.hour);
        minPicker = view.findViewById(R.id.min);
        tvName = view.findViewById(R.id.tv_alarm_name);
        tvRepeat = view.findViewById(R.id.tv_alarm_repeat);
        rlName = view.findViewById(R.id.rl_alarm_name);
        rlRepeat = view.findViewById(R.id.rl_alarm_repeat);
        btnDeleteAlarm = view.findViewById(R.id.btn_del_alarm);
        swOpenStatus = view.findViewById(R.id.sw_default_alarm_setting);
        // Every widget is filled from alarmBean, which onCreate guarantees is non-null.
        tvName.setText(alarmBean.getName());
        tvRepeat.setText(AlarmBean.getRepeatDescsModify(alarmBean));

        // The state is set before the listener below is attached, so loading it does not write
        // back into the bean.
        swOpenStatus.setCheckedImmediatelyNoEvent(alarmBean.isOpen());

        rlRepeat.setOnClickListener(clickListener);
        rlName.setOnClickListener(clickListener);
        btnDeleteAlarm.setOnClickListener(clickListener);

        swOpenStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarmBean.setOpen(isChecked);
            }
        });
        view.findViewById(R.id.iv_alarm_edit_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.iv_alarm_edit_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });
        tvTitle = view.findViewById(R.id.tv_alarm_edit_title);
        tvTitle.setText(title);
        btnDeleteAlarm.setVisibility(isAdd ? View.GONE : View.VISIBLE);


        int normalTextSize = 20;
        int visibleItemCount = 5;
        float lineSpaceRatio = 3;
        WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();
        dividerConfig.setRatio((float) 0);
        dividerConfig.setColor(Color.GRAY);
        List<String> hours = new ArrayList<>();
        List<String> mins = new ArrayList<>();
        // Zero-padded labels put each value at the index equal to the value, for example "07" at
        // index 7. That lets setSelectedIndex take getHour and getMin directly and lets onSelected
        // store the index as the value.
        for (int i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            mins.add(String.format("%02d", i));
        }

        hourPicker.setUseWeight(true);
        hourPicker.setTextColor(Color.BLACK);
        hourPicker.setTextSize(normalTextSize);
        hourPicker.setVisibleItemCount(visibleItemCount);
        hourPicker.setDividerConfig(dividerConfig);
        hourPicker.setItems(hours);
        // Assumes the stored hour is within 0 to 23, and below the minute within 0 to 59, the
        // ranges of the two item lists.
        hourPicker.setSelectedIndex(alarmBean.getHour());
        hourPicker.setLineSpaceMultiplier(lineSpaceRatio);
        hourPicker.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Casting to byte cannot overflow because indexes only reach 23 here and 59 for
                // minutes.
                alarmBean.setHour((byte) index);
            }
        });

        minPicker.setUseWeight(true);
        minPicker.setTextSize(normalTextSize);
        minPicker.setTextColor(Color.BLACK);
        minPicker.setDividerConfig(dividerConfig);
        minPicker.setVisibleItemCount(visibleItemCount);
        minPicker.setLineSpaceMultiplier(lineSpaceRatio);
        minPicker.setItems(mins);
        minPicker.setSelectedIndex(alarmBean.getMin());
        minPicker.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                alarmBean.setMin((byte) index);
            }
        });

    }

    /**
     * Redraws the two labels from the bean after a dialog changes it.
     */
    private void refreshView() {
        tvName.setText(alarmBean.getName());
        tvRepeat.setText(AlarmBean.getRepeatDescsModify(alarmBean));
    }

    private void saveAlarm() {
        Logcat.e(TAG, "save alarm:" + alarmBean.toString());
        // An invalid name stops the save, and checkName has already shown the reason as a toast.
        if (checkName(alarmBean.getName())) {
            BluetoothClient.getInstance().addAndChangeAlarm(AlarmBean.toAttrbean(alarmBean, false), new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase commandBase) {
                    // Status 0 is the only case that counts as success, which shows a toast and
                    // closes the editor. Any other status keeps the screen open so the user can
                    // retry.
                    if (commandBase.getStatus() == 0) {
                        showToastShort(R.string.save_alarm_success);
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    } else {
                        showToastShort(R.string.save_alarm_failed);
                    }
                }

                @Override
                public void onErrCode(BaseError baseError) {

                }
            });
        }
    }

    /**
     * Returns true only for a non-empty name of at most 20 bytes in GBK. A toast explains each
     * rejection. GBK uses one byte per ASCII character and two per Chinese character, so 10
     * Chinese characters (20 bytes) pass and 11 (22 bytes) fail, while up to 20 Latin letters
     * pass.
     */
    private boolean checkName(String text) {
        boolean is;
        if (TextUtils.isEmpty(text)) {
            is = false;
            showToastShort(R.string.alarm_name_can_not_be_empty);
        } else {
            try {
                byte[] bytes = text.getBytes("gbk");
                if (bytes.length > 20) {
                    is = false;
                    showToastShort(R.string.alarm_name_length_too_long);
                } else {
                    is = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                is = false;
                showToastShort(R.string.alarm_name_format_error);
            }
        }
        return is;
    }

    /**
     * Opened only from the fourth repeat choice, after the repeat dialog is dismissed. A new
     * dialog is built on each call, so the checkboxes are reloaded from the bean's current repeat
     * mode.
     */
    private void showWeekDialog() {
        weekDialog = null;
        if (weekDialog == null) {
            weekDialog = Jl_Dialog.builder()
                    .left(getString(R.string.cancel))
                    .right(getString(R.string.confirm))
                    .rightColor(Color.RED)
                    .leftColor(Color.BLACK)
                    .contentLayoutView(getWeekChoseView())
                    .cancel(true)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            // repeats still holds the repeat dialog's boxes with the fourth one
                            // checked, so refreshAlarmInfo builds the mode from the weekday boxes.
                            refreshAlarmInfo();
                            dialogFragment.dismiss();
                        }
                    })
                    .build();
        }
        if (!weekDialog.isShow()) {
            weekDialog.show(getFragmentManager(), "named_alarm");
        }
    }

    private void showRepeatDialog() {
        // A name left in a cancelled name dialog is not taken when this dialog is confirmed.
        if (etName != null) {
            etName.setText(alarmBean.getName());
        }
        // Rebuilt on every call so the choice reflects the bean rather than a previous, cancelled
        // selection.
        repeatDialog = null;
        if (repeatDialog == null) {
            repeatDialog = Jl_Dialog.builder()
                    .left(getString(R.string.cancel))
                    .right(getString(R.string.confirm))
                    .rightColor(Color.RED)
                    .leftColor(Color.BLACK)
                    .contentLayoutView(getRepeatChoseView())
                    .cancel(true)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            refreshAlarmInfo();
                            dialogFragment.dismiss();
                        }
                    })
                    .build();
        }
        if (!repeatDialog.isShow()) {
            repeatDialog.show(getFragmentManager(), "named_alarm");
        }
    }

    /**
     * Copies the open dialogs' widget state into the bean. A null field means that part is left
     * unchanged. The repeat boxes are tested in order and the first checked one wins; the click
     * handler keeps exactly one checked.
     */
    private void refreshAlarmInfo() {
        if (etName != null) {
            alarmBean.setName(etName.getText().toString());
        }
        if (repeats != null) {
            if (repeats[0].isChecked()) {
                //    一次性
                alarmBean.setRepeatMode((byte) 0x00);
            } else if (repeats[1].isChecked()) {
                //    周一至周五
                alarmBean.setRepeatMode((byte) 0x3E);
            } else if (repeats[2].isChecked()) {
                //    每天闹钟
                alarmBean.setRepeatMode((byte) 0x01);
            } else if (repeats[3].isChecked()) {
                //    选中周几
                if (weeks != null) {
                    // Example: weekday boxes 0 and 2 checked give 0b101 = 5, and the shift below
                    // turns it into 0b1010 = 10, with bits 1 and 3 set and bit 0 clear. If no box
                    // is checked the result is 0, the same as the one-time mode.
                    byte repeatMode = 0;
                    for (int index = 0; index < weeks.length; index++) {
                        if (weeks[index].isChecked()) {
                            int flag = 1;
                            flag <<= index;
                            repeatMode |= flag;
                        }
                    }
                    // The shift frees bit 0, which getRepeatChoseView reads as the every-day flag.
                    // Checking all seven boxes gives 0x7F shifted to 0xFE, which the compound
                    // assignment narrows back into the byte.
                    repeatMode <<= 1;
                    alarmBean.setRepeatMode(repeatMode);

                }
            }
        }
        refreshView();
    }

    /**
     * The layout must hold seven CheckBox children. Non-checkbox children are skipped, so only the
     * order of the checkboxes matters.
     */
    private View getWeekChoseView() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_alarm_week, null, false);
        weeks = new CheckBox[7];
        int index = 0;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);
            if (child instanceof CheckBox) {
                weeks[index] = (CheckBox) child;
                // Reverses the packing in refreshAlarmInfo. With mode 10, index 0 reads 10>>1=5
                // then &1=1 (checked), index 1 reads 2 then &1=0, and index 2 reads 1 (checked).
                byte temp = (byte) (alarmBean.getRepeatMode() >> (index + 1));
                temp &= 0x01;
                weeks[index].setChecked((temp == 1 ? true : false));
                index++;
            }
        }
        return linearLayout;
    }

    /**
     * Expects four CheckBox children, in the order that refreshAlarmInfo and the code comments
     * give them: one-time, bits 1 to 5 (0x3E), every day, chosen weekdays.
     */
    private View getRepeatChoseView() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_alarm_repeat, null, false);
        repeats = new CheckBox[4];
        int index = 0;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);
            if (child instanceof CheckBox) {
                repeats[index] = (CheckBox) child;
                repeats[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // By the time onClick runs the tap has already toggled the box. Forcing
                        // the tapped box to checked and the rest to unchecked makes the boxes act
                        // as radio buttons, and tapping the checked box leaves it checked.
                        for (int i = 0; i < repeats.length; i++) {
                            repeats[i].setChecked(v == repeats[i]);
                        }
                        // Choosing the weekday option moves straight to the week dialog. The
                        // repeats array stays filled for that dialog's confirm.
                        if (repeats[3].isChecked() && repeatDialog != null) {
                            repeatDialog.dismiss();
                            showWeekDialog();
                        }
                    }
                });
                index++;
            }
        }
        // The order of the tests matters. Any mode with bit 0 set shows as every day even if other
        // bits are set. Only an exact 0x3E selects the second option. Every other non-zero mode,
        // such as 10 from the example above, shows as chosen weekdays.
        if (alarmBean.getRepeatMode() == 0x00) {
            repeats[0].setChecked(true);
        } else if ((alarmBean.getRepeatMode() & 0x01) == 0x01) {
            repeats[2].setChecked(true);
        } else if (alarmBean.getRepeatMode() == 0x3E) {
            repeats[1].setChecked(true);
        } else if (alarmBean.getRepeatMode() != 0x00) {
            repeats[3].setChecked(true);
        }
        return linearLayout;
    }

    /**
     * Shared by the name row, the repeat row and the delete button, and dispatched by comparing
     * the clicked view's identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rlName) {
                showNamedDialog();
            } else if (v == rlRepeat) {
                showRepeatDialog();
            } else if (v == btnDeleteAlarm) {
                // The delete button is visible only when editing an existing alarm. As with
                // saving, only status 0 closes the editor.
                BluetoothClient.getInstance().delAlarm(AlarmBean.toAttrbean(alarmBean, true), new CommandCallback() {
                    @Override
                    public void onCommandResponse(CommandBase commandBase) {
                        if (commandBase.getStatus() == 0) {
                            showToastShort(R.string.alarm_delete_success);
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        } else {
                            showToastShort(R.string.alarm_delete_failed);
                        }
                    }

                    @Override
                    public void onErrCode(BaseError baseError) {

                    }
                });
            }
        }
    };

    private void showNamedDialog() {
        // A choice left in a cancelled repeat dialog is not taken when this dialog is confirmed.
        repeats = null;
        // Unlike the repeat dialogs, this one is built once and reused. After the first time, the
        // text field keeps what was last typed rather than reloading the name, until the repeat
        // dialog is opened.
        if (namedDialog == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_alarm_named, null, false);
            etName = view.findViewById(R.id.et_alarm_named);
            etName.setText(alarmBean.getName());
            namedDialog = Jl_Dialog.builder()
                    .left(getString(R.string.cancel))
                    .right(getString(R.string.confirm))
                    .rightColor(Color.RED)
                    .leftColor(Color.BLACK)
                    .contentLayoutView(view)
                    .cancel(true)
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    })
                    .rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment dialogFragment) {
                            // A rejected name leaves the dialog open with the typed text, so the
                            // user can correct it.
                            if (checkName(etName.getText().toString())) {
                                refreshAlarmInfo();
                                dialogFragment.dismiss();
                            }

                        }
                    })
                    .build();

        }
        if (!namedDialog.isShow()) {
            namedDialog.show(getFragmentManager(), "named_alarm");
        }
    }

    /**
     * Every connection callback, whatever its status, closes the editor, which drops any unsaved
     * edits. The getActivity check covers a callback arriving after the fragment has been
     * detached.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };
}
