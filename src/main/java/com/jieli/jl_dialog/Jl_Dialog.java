/*
 * A DialogFragment set up entirely by its Builder. builder() returns a new Builder, its setters
 * fill fields, and build() creates the dialog and links the two both ways so Builder.content can
 * change the visible text. onCreateView fills title, text, progress bar, custom view and buttons
 * from the Builder. onStart sizes the window to a fraction of the screen width. isShow follows
 * show, dismiss and onDismiss.
 */
package com.jieli.jl_dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;

/**
 * 通用对话框: 标题、文字或自定义内容、进度条、左右两个按钮
 */
public class Jl_Dialog extends DialogFragment {
    /**
     * Set only by Builder.build and held in a plain field, not in arguments, so it is null after
     * the system recreates the fragment.
     */
    private Builder mBuilder;
    private boolean isShow;
    /**
     * Kept so Builder.content can change the text while the dialog is shown; onDestroyView clears
     * it so no detached view is written.
     */
    private TextView tvContent;

    public static Builder builder() {
        return new Builder();
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    /**
     * show之后即为true(不等事务执行), dismiss或取消后为false
     */
    public boolean isShow() {
        return isShow;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show, which only commits a transaction, so onCreate sees true.
        isShow = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        isShow = false;
        // getFragmentManager is null when the fragment is not added, e.g. dismiss before show;
        // then only the flag changes. The state-loss variant avoids the exception a commit after
        // onSaveInstanceState would throw.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers closing by back key or outside touch, which do not go through dismiss().
        isShow = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (mBuilder == null || !isShow) {
            // 重建后没有Builder, 或show后在添加前已被dismiss
            dismissAllowingStateLoss();
            return;
        }
        // Back key and outside touch close the dialog only when Builder.cancel is true, its
        // default.
        setCancelable(mBuilder.cancel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View root = inflater.inflate(R.layout.jl_dialog, container, false);
        // With no Builder the empty layout is returned, because onCreate has already dismissed the
        // dialog.
        if (mBuilder == null) {
            return root;
        }
        TextView tvTitle = root.findViewById(R.id.jl_dialog_title);
        tvContent = root.findViewById(R.id.jl_dialog_content);
        FrameLayout contentLayout = root.findViewById(R.id.jl_dialog_content_layout);
        TextView tvLeft = root.findViewById(R.id.jl_dialog_left);
        TextView tvRight = root.findViewById(R.id.jl_dialog_right);

        // Title, text and both buttons hide when their string is null or empty.
        setText(tvTitle, mBuilder.title);
        setText(tvContent, mBuilder.content);
        root.findViewById(R.id.jl_dialog_progress).setVisibility(mBuilder.showProgressBar ? View.VISIBLE : View.GONE);
        if (mBuilder.contentLayoutView != null) {
            // 同一个View可以被再次显示的对话框复用
            if (mBuilder.contentLayoutView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBuilder.contentLayoutView.getParent()).removeView(mBuilder.contentLayoutView);
            }
            contentLayout.addView(mBuilder.contentLayoutView);
            contentLayout.setVisibility(View.VISIBLE);
        }
        setButton(tvLeft, mBuilder.left, mBuilder.leftColor, mBuilder.leftClickListener);
        setButton(tvRight, mBuilder.right, mBuilder.rightColor, mBuilder.rightClickListener);
        // The line above the buttons shows when at least one button is visible, the line between
        // them only when both are. E.g. with only a right button the top line shows and the middle
        // line is gone.
        boolean hasButton = tvLeft.getVisibility() == View.VISIBLE || tvRight.getVisibility() == View.VISIBLE;
        root.findViewById(R.id.jl_dialog_line).setVisibility(hasButton ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.jl_dialog_button_line).setVisibility(
                tvLeft.getVisibility() == View.VISIBLE && tvRight.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null && mBuilder != null) {
            // width is a share of the screen width: 1080 px at the default 0.8 gives 864 px. This
            // runs in onStart, once the dialog window exists.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * mBuilder.width);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        tvContent = null;
        super.onDestroyView();
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Color 0 keeps the layout's text color. A button without a listener just dismisses; a
     * listener gets the dialog and must dismiss it itself if the dialog should close.
     */
    private void setButton(TextView view, String text, int color, final OnViewClickListener listener) {
        setText(view, text);
        if (color != 0) {
            view.setTextColor(color);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, Jl_Dialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Each setter stores a value and returns this for chaining. Values are read when the view is
     * created, so after show only content takes effect at once.
     */
    public static class Builder {
        private String title;
        private String content;
        private View contentLayoutView;
        private String left;
        private String right;
        private int leftColor;
        private int rightColor;
        private OnViewClickListener leftClickListener;
        private OnViewClickListener rightClickListener;
        private boolean cancel = true;
        private boolean showProgressBar;
        private float width = 0.8f;
        /**
         * The last dialog built. Building again replaces it, so content updates reach only the
         * newest dialog.
         */
        private Jl_Dialog dialog;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * 对话框显示中时, 内容随之更新
         */
        public Builder content(String content) {
            this.content = content;
            // tvContent is null before onCreateView and after onDestroyView; then only the field
            // changes and is used the next time the view is built.
            if (dialog != null && dialog.tvContent != null) {
                setText(dialog.tvContent, content);
            }
            return this;
        }

        public Builder contentLayoutView(View view) {
            this.contentLayoutView = view;
            return this;
        }

        public Builder left(String left) {
            this.left = left;
            return this;
        }

        public Builder right(String right) {
            this.right = right;
            return this;
        }

        public Builder leftColor(int color) {
            this.leftColor = color;
            return this;
        }

        public Builder rightColor(int color) {
            this.rightColor = color;
            return this;
        }

        public Builder leftClickListener(OnViewClickListener listener) {
            this.leftClickListener = listener;
            return this;
        }

        public Builder rightClickListener(OnViewClickListener listener) {
            this.rightClickListener = listener;
            return this;
        }

        /**
         * @param cancel 能否用返回键或点外面关闭
         */
        public Builder cancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder showProgressBar(boolean show) {
            this.showProgressBar = show;
            return this;
        }

        /**
         * @param width 占屏幕宽度的比例, 默认0.8
         */
        public Builder width(float width) {
            this.width = width;
            return this;
        }

        public Jl_Dialog build() {
            // Every build creates a new fragment that shares this Builder.
            dialog = new Jl_Dialog();
            dialog.mBuilder = this;
            return dialog;
        }
    }
}
