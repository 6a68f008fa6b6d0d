/*
 * Hosts a single WebView page whose URL and title arrive as the WEB_URL and TITLE intent extras.
 * initView reads the extras, binds the views and calls loadWebPage. That method configures the
 * WebView through PayWapLink, loads the URL and exposes this activity to page scripts. initData
 * then wires the title back button. Both that button and the hardware back key step back through
 * the WebView's history first, and only leave the screen when no history remains.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneno.baijiacaifu.smartbook.utils.PayWapLink;

import org.json.JSONException;

/**
 * @desc 公共类
 */
public class AllWebActivity extends BaseActivity {
    public WebView  webView;
    private LinearLayout mainLayout;
    private TextView title_textview;
    private String webUrl;
    private ImageView title_left_btn;


    @Override
    public void initData() {

        // Depends on title_left_btn and webView already being bound by initView.
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // With no page history left, this falls back to the activity's normal back
                    // handling.
                    AllWebActivity.this.onBackPressed();
                }
            }
        });
    }
    @SuppressLint("JavascriptInterface")
    public WebView loadWebPage() {
        PayWapLink.allWebview(webView, context);
        Log.v("TAG","url=="+webUrl);
        webView.loadUrl(webUrl);
        // Page JavaScript sees this activity under the global name wst.
        webView.addJavascriptInterface(this, "wst");
        return webView;
    }

    @Override
    public void navigateTo(Class<?> clazz, Bundle bundle) {
        // 封装Intent
        Intent intent = new Intent(context, clazz);
        // 判断bundle是否携带数据，携带则取出封装到Intent中
        if (bundle != null) {
            // A null bundle just starts the target activity with no extras.
            intent.putExtras(bundle);
        }
        startActivity(intent);

    }

    /**
     * 构建请求体的json格式
     *
     * @return
     * @throws JSONException
     */
    @Override
    public String buildRequestJson() throws JSONException {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open while the WebView still
        // has pages to return to; otherwise the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @SuppressLint({"NewApi", "WrongViewCast"})
    @Override
    public void initView() {

        // This must be read before loadWebPage below, because that method loads whatever this
        // field holds.
        webUrl = getIntent().getStringExtra("WEB_URL");

        webView = (WebView)findViewById(R.id.wv);
        mainLayout = (LinearLayout)findViewById(R.id.main);
        title_textview = (TextView)findViewById(R.id.title_textview);
        title_textview.setVisibility(View.VISIBLE);
        title_textview.setText(getIntent().getStringExtra("TITLE"));
        title_left_btn = (ImageView)findViewById(R.id.title_left_btn);
        loadWebPage();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_single_pay_wap);
    }
}
