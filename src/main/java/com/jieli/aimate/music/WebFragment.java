/*
 * Shows one web page in a WebView; the home URL arrives through the bundle built by newInstance.
 * loadHomepage loads that URL only after the view exists, while the fragment is visible, and only
 * once. It is tried from setUserVisibleHint, onActivityCreated and network changes.
 * H5WebViewClient records the URL being loaded and the last URL that failed. An error during the
 * home load clears loadHomePage, so the next network change loads the home page again; otherwise a
 * recorded failure makes a network change reload the page. While visible, the fragment installs a
 * back handler on MainActivity that steps back through the WebView history.
 */
package com.jieli.aimate.music;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jieli.aimate.R;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;

public class WebFragment extends BaseFragment {
    private String TAG = this.getClass().getSimpleName();
    WebView mWebView;
    /**
     * isCreated is true from onCreateView until onDestroyView; loadHomePage turns true once the
     * home URL is requested and returns to false when the home load fails.
     */
    private boolean isCreated, loadHomePage;
    /**
     * failUrl holds the last failing URL and is never cleared here, so after any failure every
     * later network change with the home page loaded calls reload.
     */
    private String failUrl, homeUrl;
    private H5WebViewClient mWebClient = new H5WebViewClient();
    private JL_MediaPlayer mJl_mediaPlayer;

    /**
     * Stores homeUrl under the key "url", which onCreate reads back.
     */
    public static BaseFragment newInstance(String homeUrl) {
        WebFragment mWebFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", homeUrl);
        mWebFragment.setBundle(bundle);
        return mWebFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJl_mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        // Without a bundle the hosting activity is finished and homeUrl stays null.
        if (getBundle() == null) {
            getActivity().finish();
            return;
        }
        homeUrl = getBundle().getString("url");
        Logcat.e(TAG, "-----------onCreate----------" + homeUrl);
    }


    @Override
    protected void onNetworkAvailableChange(boolean networkAvailable, int networkType) {
        super.onNetworkAvailableChange(networkAvailable, networkType);
        Logcat.e(TAG, "-----------onNetworkAvailableChange----------" + failUrl);
        if (!loadHomePage) {
            loadHomepage();
        } else if (!TextUtils.isEmpty(failUrl)) {
            mWebView.reload();
        }
    }

    private void loadHomepage() {
        // A page kept alive offscreen by the pager already has its view (isCreated is true), but
        // getUserVisibleHint is false, so its load waits until the user swipes to it.
        if (!loadHomePage && isCreated && getUserVisibleHint()) {
            mWebView.loadUrl(homeUrl);
            loadHomePage = true;
        }
    }

    /**
     * This can run before onCreateView; loadHomepage's isCreated check makes such an early call do
     * nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadHomepage();
        if (isVisibleToUser) {
            setBackListener();
        }
    }

    /**
     * Replaces the activity's back handler with this page's; onBack returns true only after
     * stepping back in the WebView history, and false otherwise.
     */
    private void setBackListener() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setCustomBackPress(new Jl_BaseActivity.CustomBackPress() {
                @Override
                public boolean onBack() {
                    boolean b = false;
                    Logcat.i(TAG, "-----------mWebView.canGoBack----------" + mWebView.canGoBack());
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();// 返回前一个页面
                        b = true;
                    }
                    return b;
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = view.findViewById(R.id.mWebView);
        // Set before initView, so a loadHomepage call that comes after this point can load into
        // the configured WebView.
        isCreated = true;
        initView();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView's history and state into the fragment's saved bundle.
        if (mWebView != null)
            mWebView.saveState(outState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mWebView != null)
            mWebView.saveState(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        // Only the page the user sees takes over back; a page kept alive offscreen leaves it.
        if (activity != null && getUserVisibleHint()) {
            activity.setCustomBackPress(new Jl_BaseActivity.CustomBackPress() {
                @Override
                public boolean onBack() {
                    boolean b = false;
                    Logcat.i(TAG, "-----------mWebView.canGoBack----------" + mWebView.canGoBack());
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();// 返回前一个页面
                        b = true;
                    }
                    return b;
                }
            });
            // Covers a page that is visible when the activity is created, where the earlier
            // setUserVisibleHint call ran before the view existed.
            loadHomepage();
        }
    }

    @Override
    public void onDestroyView() {
        Logcat.i(TAG, "-----------onDestroyView----------");
        // Cleared first so that a later visibility or network callback does not load into the
        // destroyed view.
        isCreated = false;
        mWebView.stopLoading();
        super.onDestroyView();
    }

    private void initView() {
        // Installs the client that records loading and failing URLs for the retry logic.
        mWebView.setWebViewClient(mWebClient);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true); // 启动js
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过js打开新的窗口
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存策略
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);//设置是否开启Application Cache功能

        // File URLs are blocked, while content-provider URLs stay allowed by the setting below.
        settings.setAllowFileAccess(false);//是否允许访问文件 (File URL)
        settings.setSupportZoom(true);//打开缩放功能
        settings.setBuiltInZoomControls(true);  //打开页面调整
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持自适应重新布局
        settings.setUseWideViewPort(true); //支持viewport


        settings.setAllowContentAccess(true);
        // Lets page audio and video start without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // 允许加载http与https混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }
    }


    class H5WebViewClient extends WebViewClient {
        /**
         * Starts empty, so an error reported before any onPageStarted never matches homeUrl.
         */
        private String loadUrl = "";

        /**
         * 点击链接响应事件
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean b = false;
            Logcat.i(TAG, "--shouldOverrideUrlLoading--" + url);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                view.loadUrl(url);
                b = true;
            }
            return b;
        }

        /**
         * 页面开始加载，记录当前加载的url
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logcat.i(TAG, "--onPageStarted--" + url);
            // Remembered so that the error callbacks can tell whether the failure happened while
            // the home page was loading.
            loadUrl = url;
        }


        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logcat.i(TAG, "--onReceivedError--  \t" + request.getUrl());
            failUrl = request.getUrl().toString();
            if (loadHomePage && loadUrl.equals(homeUrl))
                loadHomePage = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logcat.i(TAG, "--onReceivedError-- failingUrl\t" + failingUrl);
            failUrl = failingUrl;
            if (loadHomePage && loadUrl.equals(homeUrl))
                loadHomePage = false;
        }


        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Logcat.i(TAG, "--onPageCommitVisible--  \t" + url);
        }

    }


}
