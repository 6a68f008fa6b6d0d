/*
 * Screen for setting or changing the password: the user enters a new one, and once it has at least
 * six characters the save button sends it to the server. buildRequestJson assembles the request
 * from the field, the stored member_id and the app version. sendPasswordRequest encrypts it with
 * AES and posts it. MyStringCallback decrypts the reply and, on success, closes this screen along
 * with the verification-code and forgot-password screens through their static finish listeners.
 * initData relies on the views assigned in initView, and onResume opens the keyboard after 200 ms.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.jalneno.baijiacaifu.smartbook.widget.MyToast;
import com.squareup.okhttp.Request;
import com.stx.xhb.xbanner.OnDoubleClickListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码、修改密码
 */
public class LoginSetPwd2Activity extends BaseActivity {
    private TextView titleView; // 标题
    private EditText passwordEdit;
    private TextView confirmButton;
    private ImageView clearButton;
    private View lineView; // 底线

    private boolean loading = false;
    private final String space = " ";

    @Override
    public void initData() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("TAG", "afterTextChanged;" + passwordEdit.getText().length());
                // Six characters is the threshold for saving, e.g. "abc12" leaves the button
                // disabled and "abc123" enables it.
                if (passwordEdit.getText().length() >= 6) {
                    confirmButton.setBackgroundResource(R.mipmap.img_login_next_nor);
                    confirmButton.setClickable(true);
                } else {
                    confirmButton.setBackgroundResource(R.mipmap.img_login_nor);
                    confirmButton.setClickable(false);
                }
                // Empty input hides the clear button, lightens the underline and shrinks the font
                // to 24 sp; any text switches to 32 sp and a dark line.
                if (passwordEdit.getText().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    lineView.setBackgroundColor(Color.parseColor("#eeeeee"));
                    passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    lineView.setBackgroundColor(Color.parseColor("#666666"));

                    passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();

        // Opens the keyboard 200 ms after focus is requested, on the Timer's thread, and cancel
        // ends that thread after its one run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override

            public void run()

            {

                InputMethodManager inputManager = (InputMethodManager) passwordEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(passwordEdit, 0);
                timer.cancel();//只用一次，结束计时线程

            }

        }, 200);

    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        // The FROM extra picks the title; any other value, or none, leaves whatever title the
        // layout sets.
        if ("设置密码".equals(getIntent().getStringExtra("FROM"))) {
            titleView.setText("设置密码");
        } else if ("修改密码".equals(getIntent().getStringExtra("FROM"))) {
            titleView.setText("修改密码");
        }
        findViewById(R.id.pic_back).setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        lineView = findViewById(R.id.view_line);
        confirmButton = (TextView) findViewById(R.id.tv_ok);
        confirmButton.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sendPasswordRequest();
            }
        });
        confirmButton.setText("保存");
        // Disabled until the text watcher sees at least six characters.
        confirmButton.setClickable(false);
        clearButton = (ImageView) findViewById(R.id.del_all);
        clearButton.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                passwordEdit.setText("");
                clearButton.setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.mipmap.img_login_nor);
                confirmButton.setClickable(false);
                lineView.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        });
        passwordEdit = (EditText) findViewById(R.id.edit);
        passwordEdit.setHint("6-15位数字和字母");
        passwordEdit.setTypeface(ApplicationClass.DINM);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_login_setpwd);
    }

    @Override
    public void navigateTo(Class<?> c, Bundle extra) {

    }

    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("action", "setPassword"); // 设置密码
        // Spaces are removed before sending, so "ab c123" is sent as "abc123".
        jo.put("current_password", passwordEdit.getText().toString().replace(" ", ""));
        // Falls back to "0" when no member_id has been stored.
        jo.put("member_id", preferences.getString("member_id", "0"));
        jo.put("version", MyUtils.getLocalVersion(getApplicationContext()));
        // 日志中不输出密码
        JSONObject logged = new JSONObject(jo.toString());
        // The copy is built by reparsing jo's text, so removing the key here leaves the request
        // that is returned unchanged.
        logged.remove("current_password");
        Log.v("TAG", "memberForgetPw=" + logged.toString());
        return jo.toString();
    }

    private void sendPasswordRequest() {
        // The dialog is dismissed in the callback on a network error, on any parsed reply and on a
        // decryption or parsing failure.
        loadingDialog.show();
        String para = "";
        try {
            String param = buildRequestJson();
            // The JSON is AES-encrypted with the key and iv string resources and sent as the value
            // of the para form field.
            para = "para=" + AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), param);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building or encrypting leaves para null, and the request is still
            // posted with it.
            para = null;
        }
        OkHttpUtils
                .postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(para)
                .build()
                .execute(new MyStringCallback());
    }

    /**
     * Handles the request's callbacks: onBefore and onAfter set the window title, while onError
     * and onResponse close the loading dialog.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
            setTitle("loading...");
        }

        @Override
        public void onAfter() {
            super.onAfter();
            setTitle("Sample-okHttp");

        }

        @Override
        public void inProgress(float progress) {

        }

        @Override
        public void onError(Request request, Exception e) {
            loadingDialog.dismiss();
        }

        @Override
        public void onResponse(String response) {
            Log.v("TAG", "response=" + response);
            JSONObject object;

            try {
                // The reply body is decrypted with the same key and iv as the request and must
                // yield a JSON object with a result field.
                response = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                object = new JSONObject(response);
                String result = object.getString("result");

                loadingDialog.dismiss();
                // "0" means success: show the data text, close this screen, then close the
                // verification-code and forgot-password screens if they have set their listeners.
                // "2" shows the server's msg text, and any other value only closes the dialog.
                if ("0".equals(result)) {
                    Log.v("TAG", "设置密码接口=" + object.toString());
                    MyToast.showToast(context, R.mipmap.ico_topup_succeed, object.getString("data").toString().trim(), Toast.LENGTH_SHORT);
                    finish();
                    // 关闭 验证码页面 和 忘记密码页面
                    if(LoginVerCodeActivity.finishListener != null)
                        LoginVerCodeActivity.finishListener.onFinish();
                    if(LoginforgetPwdActivity.finishListener != null)
                        LoginforgetPwdActivity.finishListener.onFinish();
                } else if ("2".equals(result)) {
                    MyToast.showToast(context, R.mipmap.ico_topup_failure, object.getString("msg").trim(), Toast.LENGTH_SHORT);
                }

            } catch (Exception e) {
                // Decryption or JSON errors, including a missing result field, end up here.
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }
    }

}
