/*
 * Shows the order page named by the url extra in a WebView under a custom action bar with back and
 * share buttons. The main method builds the bar, turns on JavaScript, shows the progress dialog
 * and loads the page. It then installs a client that sorts each link a page opens: http and https
 * addresses load in place and become the shared link, and anything else goes to the dialer. The
 * progress dialog is dismissed whenever a page finishes loading, and the share button builds its
 * share sheet from the last web address loaded.
 */
package com.evdalin.app.ui.web;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.evdalin.app.R;
import com.evdalin.app.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.web_order_activity)
public class WebOrderActivity extends BaseActivity {

    @ViewById
    WebView order_web;

    @Extra
    String url;
    /**
     * Has no start value. If loadUrl throws, this stays null and showShare passes null to every
     * link field.
     */
    private String shareUrl;

    @AfterViews
    void main() {
        setNormalTitleBarView();
        order_web.getSettings().setJavaScriptEnabled(true);
        showProgressDialog();
        try {
            order_web.loadUrl(url);
            shareUrl = url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        order_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 非http(s)链接交给拨号界面处理
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // ACTION_DIAL only fills in the number on the dial screen and places no call,
                    // so no call permission is involved.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No dialer takes this link, such as mailto:; the page stays as it is.
                        e.printStackTrace();
                    }
                } else {
                    // Only web addresses update shareUrl, so a dialer link never becomes the
                    // shared link.
                    shareUrl = url;
                    view.loadUrl(url);
                }
                // Both branches return true, so the WebView never tries to load a non-web scheme
                // itself.
                return true;

            }

            @Override
            public void onPageFinished(WebView view,
                                       String url) {
                dismissProgressDialog();

            }
        });


    }

    /**
     * 设置普通的自定义标题
     */
    public void setNormalTitleBarView() {
        final ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setCustomView(R.layout.actionbar_share);
            bar.getCustomView().findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare();
                }
            });
            bar.getCustomView().findViewById(R.id.iv_back).setOnClickListener(mTitleClickListener);
            ((TextView) bar.getCustomView().findViewById(R.id.tv_content)).setText(getString(R.string.order_message));
        }
    }

    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle(getString(R.string.agree_evdalin));
// titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
// text是分享文本
        oks.setText("我是分享文本");
// 分享网络图片
        oks.setImageUrl("http://www.shop.example/style/images/logo0.jpg");
// url是分享的链接
        oks.setUrl(shareUrl);
// comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
// site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);

// 启动分享GUI
        oks.show(this);
    }
}
