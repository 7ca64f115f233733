/*
 * Links RadioFragment's layout to its view fields and click handlers. The constructor looks up
 * each required view by id, stores it in the fragment field, and gives clickable views a
 * debouncing listener that calls the matching fragment method. Every clickable view is also kept
 * in a field of its own, so unbind can remove its listener even when the fragment has no field for
 * that view. unbind clears the fragment's fields and those listeners and may run only once.
 */
package com.jieli.btmate.radio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

public class RadioFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses it to detect a second call.
   */
  private RadioFragment target;

  /**
   * Each of these view fields exists only so unbind can remove the click listener it installed.
   */
  private View ibtnRadioPlayOrPauseView;

  private View ivRadioRigthView;

  private View ibtnDownFreqView;

  private View ibtnLastChannleView;

  private View ibtnNextChannleView;

  private View ibtnAddFreqView;

  private View btnRadioScanForwardView;

  private View ibtnRadioScanView;

  private View btnRadioScanBackView;

  /**
   * Each lookup throws if its id is missing from the layout. The quoted description names the
   * field or method in that error. Must run on the UI thread.
   */
  @UiThread
  public RadioFragment_ViewBinding(final RadioFragment target, View source) {
    this.target = target;

    View view;
    target.tvCurFreq = Utils.findRequiredViewAsType(source, R.id.tv_cur_freq, "field 'tvCurFreq'", TextView.class);
    target.rcRadioChannle = Utils.findRequiredViewAsType(source, R.id.rc_radio_channle, "field 'rcRadioChannle'", RecyclerView.class);
    target.freqView = Utils.findRequiredViewAsType(source, R.id.freq_view, "field 'freqView'", JL_ScrollRadioView.class);
    // The play button is both a fragment field and a click target. castView checks that it is an
    // ImageButton before assigning it.
    view = Utils.findRequiredView(source, R.id.ibtn_radio_play_or_pause, "field 'ibtnRadioPlayOrPause' and method 'onIbtnRadioPlayOrPauseClicked'");
    target.ibtnRadioPlayOrPause = Utils.castView(view, R.id.ibtn_radio_play_or_pause, "field 'ibtnRadioPlayOrPause'", ImageButton.class);
    ibtnRadioPlayOrPauseView = view;
    // Debouncing listeners suppress rapid repeat taps, so one tap sends one command to the device.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnRadioPlayOrPauseClicked();
      }
    });
    // The animated icon both shows the playing animation and opens the music detail screen when
    // tapped.
    view = Utils.findRequiredView(source, R.id.iv_radio_rigth, "field 'ivRadioRigth' and method 'onBtnRadioToMusicDetail'");
    target.ivRadioRigth = Utils.castView(view, R.id.iv_radio_rigth, "field 'ivRadioRigth'", ImageView.class);
    ivRadioRigthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRadioToMusicDetail();
      }
    });
    // Only the field is bound here. The fragment sets the seek bar's listener itself.
    target.voiceSeekBar = Utils.findRequiredViewAsType(source, R.id.voice_seek_bar, "field 'voiceSeekBar'", SeekBar.class);
    // The step, channel and scan buttons have no fragment field. They are looked up only to attach
    // their click handlers.
    view = Utils.findRequiredView(source, R.id.ibtn_down_freq, "method 'onIbtnDownFreqClicked'");
    ibtnDownFreqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnDownFreqClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_last_channle, "method 'onIbtnLastChannleClicked'");
    ibtnLastChannleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnLastChannleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_next_channle, "method 'onIbtnNextChannleClicked'");
    ibtnNextChannleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnNextChannleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_add_freq, "method 'onIbtnAddFreqClicked'");
    ibtnAddFreqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnAddFreqClicked();
      }
    });
    // The three scan buttons each call their own fragment method, which sends a different scan
    // code.
    view = Utils.findRequiredView(source, R.id.btn_radio_scan_forward, "method 'onBtnRadioScanForwardClicked'");
    btnRadioScanForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRadioScanForwardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ibtn_radio_scan, "method 'onIbtnRadioScanClicked'");
    ibtnRadioScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIbtnRadioScanClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radio_scan_back, "method 'onBtnRadioScanBackClicked'");
    btnRadioScanBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRadioScanBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target already null and throws instead of clearing twice.
    RadioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these lets the fragment drop its references to the destroyed view hierarchy.
    target.tvCurFreq = null;
    target.rcRadioChannle = null;
    target.freqView = null;
    target.ibtnRadioPlayOrPause = null;
    target.ivRadioRigth = null;
    target.voiceSeekBar = null;

    // Each listener is detached before its view reference is dropped, so taps on a view that
    // outlives the binding no longer reach the fragment.
    ibtnRadioPlayOrPauseView.setOnClickListener(null);
    ibtnRadioPlayOrPauseView = null;
    ivRadioRigthView.setOnClickListener(null);
    ivRadioRigthView = null;
    ibtnDownFreqView.setOnClickListener(null);
    ibtnDownFreqView = null;
    ibtnLastChannleView.setOnClickListener(null);
    ibtnLastChannleView = null;
    ibtnNextChannleView.setOnClickListener(null);
    ibtnNextChannleView = null;
    ibtnAddFreqView.setOnClickListener(null);
    ibtnAddFreqView = null;
    btnRadioScanForwardView.setOnClickListener(null);
    btnRadioScanForwardView = null;
    ibtnRadioScanView.setOnClickListener(null);
    ibtnRadioScanView = null;
    btnRadioScanBackView.setOnClickListener(null);
    btnRadioScanBackView = null;
  }
}
