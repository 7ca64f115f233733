/*
 * Shows the user agreement page in a WebView under a shared top bar that is set here to show only
 * a back icon and a title text. Tapping the back icon closes the screen. The bound fields are
 * filled by ButterKnife.bind, which must run after setContentView so that the views already exist.
 */
package com.jieli.aimate.launcher;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.aimate.R;
import com.jieli.aimate.ui.base.BaseActivity;

public class UserAgreementActivity extends BaseActivity {

    @BindView(R.id.top_left_view)
    ImageView topLeftView;
    @BindView(R.id.top_right_view)
    ImageView topRightView;
    @BindView(R.id.top_center_tv)
    TextView topCenterTv;
    @BindView(R.id.top_center_view)
    LinearLayout topCenterView;
    @BindView(R.id.top_center_layout)
    RelativeLayout topCenterLayout;

    private final String USER_PROTOCOL = "http://agreement.example:28111/app/app.user.service.protocol.html";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        // Binding has to happen before the top bar fields are used below, or those fields would
        // still be null.
        ButterKnife.bind(this);

        // The page is loaded from a fixed remote address, so it displays only with network access.
        WebView webView = findViewById(R.id.webview_user_agreement);
        webView.loadUrl(USER_PROTOCOL);

        topCenterView.setVisibility(View.GONE);
        topCenterTv.setVisibility(View.VISIBLE);
        topCenterTv.setText(getString(R.string.about));
        topRightView.setVisibility(View.GONE);
        topLeftView.setVisibility(View.VISIBLE);
        topLeftView.setImageResource(R.mipmap.ic_back);
    }

    /**
     * Connected through the binding class, which passes the clicked view in.
     */
    @OnClick(R.id.top_left_view)
    public void leftViewClick(View view){
        finish();
    }
}
