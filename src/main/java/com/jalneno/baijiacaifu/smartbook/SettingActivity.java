/*
 * Runs a settings screen with a push-notification switch, an about-us link and a logout. initView
 * reads the saved switch state, defaulting to true, and applies it to both the switch and JPush.
 * initData then attaches the listener that keeps the preference and JPush in step. initData uses
 * pushSwitch, so initView must run first; that order also means the initial setChecked fires no
 * listener and does not rewrite the preference. Logout clears every stored preference, opens
 * LoginActivity, then ends the app and its process.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.jpush.android.api.JPushInterface;

import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;

import org.json.JSONException;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private SwitchCompat pushSwitch;

    private TextView titleView;

    @Override
    public void navigateTo(Class<?> cls, Bundle b) {}

    @Override
    public void initData() {
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());
                    // commit writes synchronously, so the choice is stored before the handler
                    // returns.
                    editor.putBoolean("JPUSH_SWITCH", true).commit();
                }else {
                    JPushInterface.stopPush(getApplicationContext());
                    editor.putBoolean("JPUSH_SWITCH", false).commit();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.exit:
                // Clearing also removes member_id and JPUSH_SWITCH, so the switch reads as on at
                // the next start.
                editor.clear().commit();
                startActivity(new Intent(context, LoginActivity.class));
                // The zero-delay post runs on this thread's looper after onClick returns, once
                // startActivity has been called. It then calls the application's exit and kills
                // the process.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ApplicationClass.getInstance().exit();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 0);
                break;
            case R.id.go_aboutus:
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.title_left_btn).setOnClickListener(this);
        findViewById(R.id.go_aboutus).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("设置");
        pushSwitch = (SwitchCompat) findViewById(R.id.remind_sw_all);
        if (preferences.getBoolean("JPUSH_SWITCH", true)) {
            pushSwitch.setChecked(true);
            JPushInterface.resumePush(getApplicationContext());
        }else {
            pushSwitch.setChecked(false);
            JPushInterface.stopPush(getApplicationContext());
        }
        findViewById(R.id.exit).setOnClickListener(this);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public String buildRequestJson() throws JSONException {
        // No request is built for this screen.
        return null;
    }
}
