/*
 * Shows a full-window, non-focusable popup over the current activity's decor view and plays a
 * looping GIF inside it, picked by the current skin name. A lazily created single instance is
 * built from ContextUtil's context. showView and dismissView post startTask or stopTask to the
 * main handler after removing any pending copy, so the popup is handled on the main thread and
 * repeated calls collapse into one pending run. Showing dismisses first; dismissing stops and
 * drops the GIF before closing the popup; release dismisses and removes both pending tasks.
 */
package com.jieli.aimate.tipdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jieli.aimate.R;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.component.ActivityManager;
import com.jieli.component.utils.HandlerManager;
import com.jieli.jlAI.util.Debug;

import skin.support.utils.SkinPreference;

public class RadioAnimView {
    private String TAG = "RadioAnimView";

    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile RadioAnimView mInstance = null;

    private PopupWindow mPopupWindow;
    /**
     * Set when Glide delivers the GIF and cleared by stopAnim; null means there is nothing to
     * stop.
     */
    private GifDrawable gifDrawable;
    private ImageView ivAnim;
    private Context mContext;

    public RadioAnimView(@NonNull Context context) {
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_radio_anim, null);
        ivAnim = contentView.findViewById(R.id.radio_anim);
        // MATCH_PARENT in both directions makes the popup cover the whole window.
        mPopupWindow = new PopupWindow(contentView, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so key input and focus stay with the activity underneath.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.bg_speech_anim)));
    }

    /**
     * Only a caller that finds no instance takes the lock, and the second check stops two threads
     * from both creating one.
     */
    public static RadioAnimView getInstance() {
        if (mInstance == null) {
            synchronized (RadioAnimView.class) {
                if (mInstance == null) {
                    mInstance = new RadioAnimView(ContextUtil.getContext());
                }
            }
        }
        return mInstance;
    }

    public void loadGif() {
        Debug.e(TAG, "----------loadGif  --------");
        // A skin named "blue" selects the blue GIF; any other name, or none, selects the default
        // one.
        String skinName = SkinPreference.getInstance().getSkinName();
        Glide.with(mContext)
                .asGif()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .load(skinName != null && skinName.equals("blue") ? R.mipmap.gif_new_speech_anim_blue : R.mipmap.gif_new_speech_anim)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        Debug.e(TAG, "----------loadGif failed--------");
                        // Returning false lets Glide go on with its default failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        Debug.e(TAG, "----------loadGif successed--------");
                        gifDrawable = resource;
                        // -1 makes the GIF loop forever, and it restarts from its first frame on
                        // each load.
                        gifDrawable.setLoopCount(-1);
                        gifDrawable.startFromFirstFrame();
                        // Returning false lets Glide still set the drawable on ivAnim.
                        return false;

                    }
                }).into(ivAnim);
    }

    private void stopAnim() {
        Debug.e(TAG, "----------stopAnim  --------" + (gifDrawable == null));
        // The finally clears the reference even if stop throws, so a second call returns here at
        // once.
        if (gifDrawable == null) return;
        try {
            gifDrawable.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            gifDrawable = null;
        }
    }

    public void showView() {
        Debug.e(TAG, "----------showView  --------" + (gifDrawable == null));
        // Removing before posting keeps at most one start pending.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(startTask);
        HandlerManager.getInstance().getMainHandler().post(startTask);
    }

    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            showViewAction();
        }
    };

    public void showViewAction() {
        // Closes any popup already showing and stops its GIF before showing again.
        dismissViewAction();
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            Debug.e(TAG, "----------showViewAction  --------" + activity.getClass().getName());
            final View v = activity.getWindow().getDecorView();
            if (v != null && mPopupWindow != null) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Anchored to the top of the decor view with no offset; with its full-window size
                // it covers the screen.
                mPopupWindow.showAtLocation(v, Gravity.TOP, 0, 0);
                // Loaded on each show because the previous dismiss dropped the old drawable.
                loadGif();
            }
        }
    }

    public void dismissView() {
        // Same remove-then-post pattern as showView, keeping at most one stop pending.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(stopTask);
        HandlerManager.getInstance().getMainHandler().post(stopTask);
    }

    public Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            dismissViewAction();
        }
    };

    public void dismissViewAction() {
        if (mPopupWindow != null) {
            stopAnim();
            // Only a popup that is showing is dismissed.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    public void release() {
        dismissViewAction();
        // Pending tasks are removed as well, so a queued start cannot reopen the popup after
        // release.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(startTask);
        HandlerManager.getInstance().getMainHandler().removeCallbacks(stopTask);
    }
}
