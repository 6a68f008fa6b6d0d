/*
 * Runs the phone-verification step of login. It builds a four-digit code with distinct digits on
 * the device, sends it inside an AES-encrypted sendSMS request, and then watches the code field
 * until the typed digits equal that code. A match opens the password-setting screen when
 * LOGIN_STATUS is "-1"; otherwise it passes the phone and code to login. Server replies start
 * either a 60-second resend countdown or a 3-second retry countdown on one clickable label. A
 * layout listener, registered once, slides the bottom panel up or down as the soft keyboard
 * appears or hides.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jkb.vcedittext.VerificationAction;
import com.jkb.vcedittext.VerificationCodeEditText;
import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.DensityUtil;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.squareup.okhttp.Request;
import com.stx.xhb.xbanner.OnDoubleClickListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerCodeActivity extends BaseActivity {

    VerificationCodeEditText verCodeEditText;
    private RelativeLayout bottomLayout;

    /**
     * Static, so other screens can close this one through onFinish without holding the activity;
     * it holds the listener set by the latest initView.
     */
    public static FinishListener finishListener;//登录成功后完成页面关闭的接口对象
    private TextView titleView;
    private TextView countdownView;
    /**
     * Seconds left before a resend is allowed; reset to 60 on every successful send.
     */
    private int countdown = 60;
    private TextView resendHintView;
    TimerTask countdownTask;
    /**
     * Runs both the resend countdown task and the rate-limit retry task.
     */
    Timer countdownTimer = new Timer();
    Timer retryTimer = new Timer();
    TimerTask retryTask;
    AlertDialog dialog;
    /**
     * Seconds of the short retry wait, reset to 3 whenever the server answers with result "6".
     */
    private int retryCountdown = 3;
    /**
     * Set false once a matching code has been acted on and true again when the field drops below
     * four characters, so one complete code is handled only once.
     */
    boolean canVerify = true;//登陆时控制是否可以监听验证码变化按钮
    private int attempts=0;
    /**
     * verCode is generated in initView, sent in the sendSMS request, and the typed input is
     * compared against it; resends reuse it because it is never regenerated.
     */
    String phone, verCode;
    /**
     * Replaced in initView by the LOGIN_STATUS extra; "-1" routes a matched code to password
     * setting instead of login.
     */
    private String loginStatus ="";

    private View decorView;
    /**
     * True only after the panel has finished moving up, so each direction of movement happens once
     * per keyboard change.
     */
    private boolean keyboardShown = false;

    /**
     * Baseline visible height in pixels for keyboard detection; 0 means it has not been measured
     * yet.
     */
    int windowHeight;


    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // listenKeyboard returns at once after its first registration, so this call adds no second
        // listener.
        listenKeyboard(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishListener = null;//不再持有已关闭的界面
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Restores focusability so the field accepts input again when the screen comes back.
        verCodeEditText.setFocusableInTouchMode(true);
        verCodeEditText.setFocusable(true);
        listenKeyboard(this);


    }

    /**
     * A non-static inner class, so each listener keeps a reference to its enclosing activity;
     * initView implements onFinish as finish().
     */
    public abstract class FinishListener {
        public abstract void onFinish();
    }

    @Override
    public void initData() {
        // Handles three cases by length: four matching digits, fewer than four, and four wrong
        // digits.
        verCodeEditText.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
                Log.v("TAG", "onVerCodeChanged=" + loginStatus);

                // Example: with verCode "3809", typing the fourth digit of "3809" enters this
                // branch, while "3808" falls to the mismatch branch below.
                if (s.length() == 4 && s.toString().trim().equals(verCode)) {
                    if (canVerify) {
                        canVerify = false;
                        // The password screen gets the phone and forwards FROM; canVerify stays
                        // false until the user edits the field below four digits.
                        if (loginStatus.equals("-1")) {
                            Log.v("TAG", "187==");
                            startActivity(new Intent(context, LoginSetPwd2Activity.class)
                                    .putExtra("PHONE", phone)
                                    .putExtra("FROM", getIntent().getStringExtra("FROM"))
                            );
                        } else {
                            // 服务端核对验证码
                            login(phone.replace(" ", ""), 0, s.toString().trim());
                        }
                    }

                } else if (s.length() < 4) {
                    // 改动验证码后可再次校验（登录失败或从设置密码页返回时）
                    canVerify = true;
                } else if (s.length() == 4 && !s.toString().trim().equals(verCode)) {
                    // Clearing the field calls this listener again with length 0, which sets
                    // canVerify back to true.
                    Toast.makeText(LoginVerCodeActivity.this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
                    verCodeEditText.setText("");
                }
            }

            @Override
            public void onInputCompleted(CharSequence s) {
            }
        });
    }

    @Override
    public String buildRequestJson() throws JSONException {
        // Returns null because this screen builds its request in buildSendSmsJson instead.
        return null;
    }

    /**
     * Builds the plaintext sendSMS body with the phone (spaces removed), the locally generated
     * code and the app version; sendVerifyCode encrypts it.
     */
    public String buildSendSmsJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "sendSMS");
        json.put("target_phone", phone.replace(" ", ""));
        json.put("code", verCode);
        json.put("version", MyUtils.getLocalVersion(getApplicationContext()));
        Log.v("TAG", "获取验证码");
        return json.toString();
    }

    @Override
    public void navigateTo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);

    }

    @Override
    public void initView() {
        phone = getIntent().getStringExtra("PHONE");
        this.loginStatus = getIntent().getStringExtra("LOGIN_STATUS");
        findViewById(R.id.pic_back).setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        verCodeEditText = (VerificationCodeEditText) findViewById(R.id.am_et);
        verCodeEditText.setTypeface(ApplicationClass.DINM);
        // Focuses the code field and opens the keyboard as soon as the screen is shown.
        verCodeEditText.requestFocus();
        verCodeEditText.showKeyBoard(context);
        bottomLayout = (RelativeLayout) findViewById(R.id.rela_bottom);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(phone);
        countdownView = (TextView) findViewById(R.id.tv_time);
        // Tapping the countdown label resends; the countdown tasks make it non-clickable, so taps
        // during a countdown are ignored.
        countdownView.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (context != null) {
                    sendVerifyCode();
                }
            }
        });
        resendHintView = (TextView) findViewById(R.id.tv_time_get);

        // The code must exist before the first send, because buildSendSmsJson puts it in the
        // request.
        verCode = randomDigitCode(4);

        if (context != null) {
            sendVerifyCode();
        }
        // Replaces any listener an earlier instance left in the static field.
        finishListener = new FinishListener() {
            @Override
            public void onFinish() {
                finish();

            }
        };

    }
    /**
     * Registers one global-layout listener per activity and compares each visible-frame height
     * with the stored baseline.
     */
    public void listenKeyboard(Activity activityRoot) {
        if (decorView != null) return;//只注册一次
        decorView = activityRoot.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                // The visible frame shrinks while the soft keyboard covers part of the window, so
                // its height drop signals the keyboard.
                decorView.getWindowVisibleDisplayFrame(r);
                int displayHeight = r.height();

                // The first layout pass only records the baseline; no movement can trigger on it.
                if (windowHeight == 0) {
                    windowHeight = displayHeight;//赋初值
                }
                // Example: baseline 1920 and visible height 1100 give 820 > 200, so the panel
                // moves up and the baseline becomes 1100, letting the hide check below measure
                // growth from there.
                if (windowHeight - displayHeight > 200 && (!keyboardShown)) {//根布局高度变小超过200，可以看作软键盘显示了
                    Log.v("TAG", "根视图显示高度变小超过200，可以看作软键盘显示了=" + keyboardShown);
                    windowHeight = displayHeight;
                    // The translation is visual only, so onAnimationEnd must also cut topMargin by
                    // the same 130dp or the panel would snap back.
                    TranslateAnimation mHiddenAction = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                            -DensityUtil.dip2px(context, 130));
                    mHiddenAction.setInterpolator(new AccelerateDecelerateInterpolator());//动画速度，这个效果是中间快两头慢
                    mHiddenAction.setDuration(200);//动画时长
                    mHiddenAction.setRepeatCount(0);//重复的次数
                    bottomLayout.startAnimation(mHiddenAction);

                    //动画结束后，把底部布局的上边距同步上移
                    mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.v("TAG", "动画结束 onAnimationEnd1");
                            animation.cancel();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            params.topMargin -= DensityUtil.dip2px(context, 130);
                            bottomLayout.setLayoutParams(params);
                            keyboardShown = true;
                        }
                    });
                }

                // Example: baseline 1100 and visible height 1920 give 820 > 200; this runs only
                // after an upward move has set keyboardShown.
                if (displayHeight - windowHeight > 200 && keyboardShown) {
                    Log.v("TAG", "根视图显示高度变大超过200，可以看作软键盘隐藏了=" + keyboardShown);

                    windowHeight = displayHeight;

                    // A positive offset of the same 130dp undoes the upward move, and the margin
                    // is restored when the animation ends.
                    TranslateAnimation mHiddenAction = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                            DensityUtil.dip2px(context, 130));
                    mHiddenAction.setInterpolator(new AccelerateDecelerateInterpolator());//动画速度，这个效果是中间快两头慢
                    mHiddenAction.setDuration(200);//动画时长
                    mHiddenAction.setRepeatCount(0);//重复的次数
                    bottomLayout.startAnimation(mHiddenAction);

                    //动画结束后，把底部布局的上边距同步下移
                    mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.v("TAG", "动画结束 onAnimationEnd2");
                            animation.cancel();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            params.topMargin += DensityUtil.dip2px(context, 130);
                            bottomLayout.setLayoutParams(params);
                            keyboardShown = false;
                        }
                    });

                }

            }
        });
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_login_vercode);
    }

    //生成n位互不重复的数字验证码
    public String randomDigitCode(int n) {
        StringBuffer vcode = new StringBuffer();
        Random rand = new SecureRandom();
        String str = "0123456789";
        for (int i = 0; i < n; i++) {
            int index = rand.nextInt(str.length());
            vcode.append(str.charAt(index));
            // Each digit occurs once in the pool, so replace removes exactly the chosen one.
            str = str.replace("" + str.charAt(index), "");
        }
        return vcode.toString();
    }

    private void sendVerifyCode() {
        // Each branch of MyStringCallback2 dismisses this dialog again.
        if (loadingDialog != null)
            loadingDialog.show();
        String jsonstr = null;
        try {
            // Encrypts with the key and IV from resources and sends the ciphertext as a form field
            // named para.
            jsonstr = AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), buildSendSmsJson());
            jsonstr = "para=" + jsonstr;

        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .mediaType(Constants.formMediaType)
                .url(getResources().getString(R.string.new_url))
                .content(jsonstr)
                .build()
                .execute(new MyStringCallback2());
    }

    /**
     * Decrypts the reply with the same key and IV and acts on its result: "0" sent, "2" refused
     * with a message, "6" too frequent, anything else unknown.
     */
    public class MyStringCallback2 extends StringCallback {
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
            // Marks the window title while the request is running; onAfter replaces it.
            setTitle("loading...");
        }

        @Override
        public void onAfter() {
            super.onAfter();
            setTitle("Sample-okHttp");
        }

        @Override
        public void onError(Request request, Exception e) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {

                String str = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);

                JSONObject jo = new JSONObject(str);
                String s = jo.getString("result");
                Log.v("TAG", "获取验证码json=" + jo.toString());
                // On success it shows the server's data text and starts the 60-second resend
                // countdown.
                if ("0".equals(s)) {
                    Toast.makeText(context, jo.getString("data"), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (countdownTimer != null) {
                        /* 取消已存在的倒计时任务 */
                        if (countdownTask != null) {
                            // Without this cancel, two tasks would both decrement the shared
                            // counter, and the countdown would run twice as fast.
                            countdownTask.cancel();
                        }
                        /* 初始化倒计时 */
                        countdown = 60;
                        /* 启动倒计时 */
                        countdownTask = new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the timer's background thread, so view updates
                                // are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Trace: the first tick, one second after scheduling,
                                        // shows 59s; the 60th tick reaches 0, cancels the task and
                                        // restores the label, so 59s down to 1s are shown.
                                        countdown--;
                                        countdownView.setText(countdown + "s");
                                        countdownView.setClickable(false);
                                        resendHintView.setVisibility(View.VISIBLE);
                                        if (countdown < 1) { /* 倒计时完成，取消倒计时任务 */
                                            countdownTask.cancel();
                                            countdownView.setText("获取验证码");
                                            countdownView.setClickable(true);
                                            resendHintView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        };
                        countdownTimer.schedule(countdownTask, 1000, 1000);
                    }
                } else if ("2".equals(s)) {
                    Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    countdownView.setClickable(true);
                } else if ("6".equals(s)) {
                    countdownView.setText("3s");
                    Toast.makeText(context, "短信发送频繁，请3秒后重试。", Toast.LENGTH_LONG).show();
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (countdownTimer != null) {
                        /* 取消已存在的倒计时任务 */
                        if (retryTask != null) {
                            retryTask.cancel();
                        }
                        /* 初始化倒计时 */
                        retryCountdown = 3;
                        /* 启动倒计时 */
                        retryTask = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Trace: ticks show 2s, 1s and 0s, and the fourth tick
                                        // reaches -1 and restores the label in the same run, so
                                        // the wait lasts about four seconds.
                                        retryCountdown--;
                                        countdownView.setText(retryCountdown + "s");
                                        countdownView.setClickable(false);
                                        resendHintView.setVisibility(View.VISIBLE);
                                        if (retryCountdown < 0) { /* 倒计时完成，取消倒计时任务 */
                                            retryTask.cancel();
                                            countdownView.setText("获取验证码");
                                            countdownView.setClickable(true);
                                            resendHintView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        };
                        countdownTimer.schedule(retryTask, 1000, 1000);
                    }
                } else {
                    Toast.makeText(context, "未知故障，请退出APP重新登录！", Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    countdownView.setClickable(true);
                }
            } catch (Exception e) {
                // A decryption or JSON failure only dismisses the dialog and leaves the label as
                // it was.
                e.printStackTrace();
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

        }

        @Override
        public void inProgress(float progress) {
            Log.e("TAG", "inProgress:" + progress);
        }


    }


}
