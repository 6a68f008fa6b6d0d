/*
 * Shows the forgot-password screen. It masks the phone from the PHONE extra, titles the page with
 * the FROM extra, and its next button opens the verification-code screen with LOGIN_STATUS "-1",
 * so a matched code leads to password setting. It hides the keyboard on every resume and exposes a
 * static finish hook like the verification screen.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.stx.xhb.xbanner.OnDoubleClickListener;

import org.json.JSONException;

public class LoginforgetPwdActivity extends BaseActivity {

    private TextView nextButton;
    private TextView phoneView;
    private TextView titleView;
    /**
     * Set in initView and cleared in onDestroy, so other screens can close this page without a
     * reference to it.
     */
    public static FinishListener finishListener;//登录成功后完成页面关闭的接口对象

    private RelativeLayout rootLayout;

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishListener = null;//不再持有已关闭的界面
    }

    @Override
    protected void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of rootLayout, which initView assigns.
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);//强制隐藏键盘
        JPushInterface.onResume(this);
    }

    public abstract class FinishListener {
        public abstract void onFinish();
    }

    @Override
    public void initData() {

    }

    @Override
    public String buildRequestJson() throws JSONException {
        return null;
    }

    /**
     * Does nothing; this screen navigates with startActivity directly.
     */
    @Override
    public void navigateTo(Class<?> clazz, Bundle bundle) {

    }

    @Override
    public void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.rela_view);
        findViewById(R.id.pic_back).setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        nextButton = (TextView) findViewById(R.id.tv_ok);
        nextButton.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Sends the phone without spaces and forwards FROM so it reaches the password
                // screen.
                startActivity(new Intent(context, LoginVerCodeActivity.class)
                        .putExtra("PHONE", getIntent().getStringExtra("PHONE").replace(" ",""))
                        .putExtra("LOGIN_STATUS","-1")
                        .putExtra("FROM",getIntent().getStringExtra("FROM"))
                );
            }
        });
        phoneView = (TextView) findViewById(R.id.tv);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getIntent().getStringExtra("FROM"));
        String phone = getIntent().getStringExtra("PHONE");
        // Example: "13812345678" becomes "138 **** 5678"; substring(7, 11) needs at least 11
        // characters, and shorter numbers leave the view's text unchanged.
        if(phone!=null && phone.length()>10){
            phone = getIntent().getStringExtra("PHONE").substring(0, 3)+" **** "+getIntent().getStringExtra("PHONE").substring(7, 11);
            phoneView.setText(phone );
        }

        finishListener = new FinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        };
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_forget_pwd);
    }
}
