/*
 * Runs the phone-number step of login: the user types a mobile number that is regrouped as "3 4 4"
 * with spaces, ticks the user agreement, and taps next to ask the server whether that number
 * already has a password. initView wires the views and fills in any number saved in the
 * "phone_data" preferences, and initData adds the text watcher that reformats input and enables
 * the next button at 13 characters. checkPasswordAvailable posts an AES-encrypted request, and
 * MyStringCallback decrypts the reply and opens either the password screen or the
 * verification-code screen. A global layout listener, registered once from onResume or onPause,
 * slides the bottom panel up 130dp when the soft keyboard appears and back down when it hides.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalneno.baijiacaifu.smartbook.info.Constants;
import com.jalneno.baijiacaifu.smartbook.utils.AES;
import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.DensityUtil;
import com.jalneno.baijiacaifu.smartbook.utils.MyUtils;
import com.squareup.okhttp.Request;
import com.stx.xhb.xbanner.OnDoubleClickListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in these view fields and flags; the formatted text in phoneEdit is the
 * single source for the phone number sent to the server and passed to the next screen.
 */
public class LoginPhoneActivity extends BaseActivity {
    private TextView nextButton;
    private EditText phoneEdit;
    private ImageView backButton;
    private ImageView clearButton;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private TextView countryCodeView;
    private LinearLayout agreementLayout;
    private View underlineView;
    private boolean agreed = false;//是否同意
    private ImageView agreeImage;  //是否同意的图片
    /**
     * Re-entry guard for onTextChanged: set before the watcher rewrites the text, so the nested
     * callback caused by that rewrite clears it and returns instead of formatting again.
     */
    private boolean suppressTextChange = false;

    private final String space = " ";

    /**
     * Static handle that other screens can use to close this activity; set in initView and cleared
     * in onDestroy.
     */
    public static FinishListener finishListener;

    /**
     * Inner (non-static) class, so each instance keeps a reference to the activity that created
     * it.
     */
    public abstract class FinishListener {
        public abstract void onFinish();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_phone_login);
    }

    @Override
    public void initView() {
        agreementLayout = (LinearLayout) findViewById(R.id.ll_xieyi);
        agreeImage = (ImageView) findViewById(R.id.pic_agree);
        findViewById(R.id.tv3).setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(context, AllWebActivity.class).putExtra("WEB_URL", "https://agreement.example/AppAgreement/userAgreement").putExtra("TITLE", "用户协议"));
            }
        });
        findViewById(R.id.tv4).setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(context, AllWebActivity.class).putExtra("WEB_URL", "https://agreement.example/AppAgreement/privacyPolicy").putExtra("TITLE", "隐私政策"));
            }
        });
        // Toggles the agreement flag and swaps the tick icon to match; the next button checks this
        // flag before sending any request.
        findViewById(R.id.lin_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!agreed) {
                    agreeImage.setImageResource(R.mipmap.img_login_agree_sel);
                    agreed = true;
                } else {
                    agreeImage.setImageResource(R.mipmap.img_login_agree_nor);
                    agreed = false;
                }
            }
        });
        backButton = (ImageView) findViewById(R.id.pic_back);
        // With the NO_RETURN extra the screen just closes; otherwise it opens LoginActivity with
        // no transition animation and then closes, so back leads to the login chooser rather than
        // to whatever was below.
        backButton.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (getIntent().getBooleanExtra("NO_RETURN", false)) {
                    finish();
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });
        // Hides the arrow with INVISIBLE rather than GONE, which keeps its space in the layout.
        if (getIntent().getBooleanExtra("NO_RETURN", false)) {
            /**不显示返回按钮**/
            backButton.setVisibility(View.INVISIBLE);
        } else {
            /**显示返回按钮**/
            backButton.setVisibility(View.VISIBLE);
        }

        underlineView = findViewById(R.id.view_line);
        topLayout = (RelativeLayout) findViewById(R.id.rela_top);
        //加载动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.phone_login_anim);
        //动画结束后保持结束状态
        animation.setFillEnabled(true);
        // Keeps the top block at the animation's end position instead of jumping back when the
        // animation finishes.
        animation.setFillAfter(true);
        topLayout.setAnimation(animation);  //开始动画执行

        bottomLayout = (RelativeLayout) findViewById(R.id.rela_bottom);
        countryCodeView = (TextView) findViewById(R.id.tv_86);
        //下一步按钮
        nextButton = (TextView) findViewById(R.id.tv_ok);
        // Sends the lookup only after the agreement is ticked; otherwise it shakes the agreement
        // row and shows a toast, and no request is made.
        nextButton.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Log.v("TAG", "下一步");
                //检测是否可用
                if (agreed) {
                    checkPasswordAvailable();
                } else {
                    shakeView(agreementLayout, 0f, 1f, 5f, 1000);
                    Toast.makeText(context, "请点击同意用户协议与隐私政策", Toast.LENGTH_SHORT).show();
                }
            }
        });
        clearButton = (ImageView) findViewById(R.id.del_all);
        // Resets every visual state that afterTextChanged uses for an empty field: clear icon
        // hidden, next button greyed and unclickable, underline light grey.
        clearButton.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                phoneEdit.setText("");
                clearButton.setVisibility(View.GONE);
                nextButton.setBackgroundResource(R.mipmap.img_login_nor);
                nextButton.setClickable(false);
                underlineView.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        });
        phoneEdit = (EditText) findViewById(R.id.edit);

        // Prefills a previously saved number. An empty or missing entry leaves the field empty and
        // the next button disabled.
        SharedPreferences sp = getSharedPreferences("phone_data", Context.MODE_PRIVATE);
        if (sp.getString("member_phone2", "").equals("")) {
            //如果为空的话，下一步按钮不可点击
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.mipmap.img_login_nor);
        } else {
            //如果有数据，将数据填入
            String phone = sp.getString("member_phone2", "");
            StringBuilder s = new StringBuilder();
            // Expects a saved value of at least seven characters; an 11-digit value such as
            // 13812345678 becomes "138 1234 5678", the same 13-character form the watcher
            // produces.
            s.append(phone.substring(0, 3)).append(space).append(phone.substring(3, 7)).append(space).append(phone.substring(7, phone.length()));
            phoneEdit.setText(s.toString());
            phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            // The prefilled text already carries spaces, so the button, clear icon, text size and
            // underline are set here to the states afterTextChanged gives a 13-character value.
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.mipmap.img_login_next_nor);
            clearButton.setVisibility(View.VISIBLE);
            underlineView.setBackgroundColor(Color.parseColor("#666666"));
        }
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.v("TAG", "IME_ACTION_GO=" + actionId);
                // Treats the keyboard's next action like a tap on the next button, but only while
                // the button is clickable, which means the field holds 13 characters.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Log.v("TAG", "IME_ACTION_NEXT");
                    // 与下一步按钮同样检查手机号与协议
                    if (nextButton.isClickable()) {
                        nextButton.performClick();
                    }
                }
                // Returning false lets the editor also run its default handling for the action.
                return false;
            }
        });

        phoneEdit.setTypeface(ApplicationClass.DINM);
        countryCodeView.setTypeface(ApplicationClass.DINM);
        // initBottomAnimations must run before showBottomLayout, because showBottomLayout passes
        // showAnimation to startAnimation.
        initBottomAnimations();
        showBottomLayout();
        // The listener's onFinish closes this activity, so whoever holds finishListener can
        // dismiss the screen once login moves on.
        finishListener = new FinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        };
    }

    TranslateAnimation showAnimation;
    TranslateAnimation hideAnimation;

    /**
     * Animates only when the panel is GONE, so calling it while the panel is already visible does
     * nothing.
     */
    private void showBottomLayout() {
        if (View.GONE == bottomLayout.getVisibility()) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.startAnimation(showAnimation);
        }

    }

    private void hideBottomLayout() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.startAnimation(hideAnimation);
        }
    }

    /**
     * showAnimation slides the panel up from one full panel height below its place (y 1.0 to 0.0,
     * relative to itself); hideAnimation does the reverse. Both last 500 ms.
     */
    public void initBottomAnimations() {
        //创建一个平移动画，参数1~2代表x轴移动的初始位置1-x轴，3~4是终止位置，5~6代表y轴
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        //移动的时间
        showAnimation.setDuration(500);

        //创建一个平移动画，参数1~2代表x轴移动的初始位置1-x轴，3~4是终止位置，5~6代表y轴
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        //移动的时间
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Handles the availablePassword reply. Both outcomes dismiss the loading dialog that
     * checkPasswordAvailable showed.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onResponse(String response) {
            loadingDialog.dismiss();
            try {
                // The reply body is ciphertext; it is decrypted with the same resource key and IV
                // used to encrypt the request before it is parsed as JSON.
                String json = AES.decrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), response);
                JSONObject object = new JSONObject(json);
                String result = object.getString("result");
                Log.v("TAG", "availablePassword JSON=" + object);
                // Only result "0" leads anywhere. Any other result, or an exception while
                // decrypting or parsing, only logs and leaves the user on this screen with the
                // dialog closed.
                if ("0".equals(result)) {
                    JSONObject objData = object.optJSONObject("data");
                    String isAvailable = objData.optString("is_available");
                    if (isAvailable.equals("1")) {
                        // is_available "1" means the number has a password, so the password screen
                        // gets the number; trim() strips only outer whitespace, so the inner group
                        // spaces stay, e.g. "138 1234 5678".
                        startActivity(new Intent(context, LoginPwdActivity.class).putExtra("PHONE", phoneEdit.getText().toString().trim()));
                        overridePendingTransition(0, 0);
                    } else {
                        // Any other is_available value goes to verification-code login with
                        // LOGIN_STATUS "0", passing the spaced text as it is.
                        startActivity(new Intent(context, LoginVerCodeActivity.class).putExtra("PHONE", phoneEdit.getText().toString()).putExtra("LOGIN_STATUS", "0"
                                /**验证码登录*/));
                        overridePendingTransition(0, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Request request, Exception e) {
            // Network or HTTP failures close the dialog and show a toast; the user stays on this
            // screen.
            loadingDialog.dismiss();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the loading dialog, which the reply or a failed request dismisses. If building or encrypting
     * the request throws, params is null and the request is still sent.
     */
    private void checkPasswordAvailable() {
        loadingDialog.show();
        String requestDataJson = null;
        String params = null;
        try {
            requestDataJson = buildRequestJson();
            params = "para=";
            params += AES.encrypt(getResources().getString(R.string.key), getResources().getString(R.string.iv), requestDataJson);
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }
        // Posts the form body "para=<ciphertext>" to the new_url endpoint with the form media
        // type, and the callback runs when the reply or a failure arrives.
        OkHttpUtils.postString().mediaType(Constants.formMediaType).url(getResources().getString(R.string.new_url)).content(params).build().execute(new MyStringCallback());

    }

    @Override
    public String buildRequestJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("action", "availablePassword");
        jsonObj.put("version", MyUtils.getLocalVersion(getApplicationContext()));
        // Removes the display spaces, so "138 1234 5678" is sent as "13812345678".
        jsonObj.put("phone", phoneEdit.getText().toString().replace(space, ""));

        Log.v("TAG", "是否有密码=" + jsonObj.toString());
        return jsonObj.toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // Also registers the keyboard listener here; addKeyboardListener returns at once after the
        // first registration, so calling it from both onPause and onResume adds only one listener.
        addKeyboardListener(this);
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
        addKeyboardListener(this);
        Log.v("TAG", "285onResume");
    }

    @Override
    public void navigateTo(Class<?> clz, Bundle bundle) {

    }

    @Override
    public void initData() {
        // Reformats every edit into groups of 3, 4 and 4 digits and then updates the button, clear
        // icon, underline and text size from the new length.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("TAG", "onTextChanged()之前");
                String strPhone = "";
                // Calling setText below fires this callback again; the flag makes that nested call
                // clear the flag and return, so each edit is formatted only once.
                if (suppressTextChange) {//true
                    //如果“阻止刷新标记”为真，则关闭这个“刷新标记”，并结束刷新重新进入函数
                    suppressTextChange = false;
                    return;
                }
                //标记位表示正在刷新
                suppressTextChange = true;
                int i = 0;
                // Spaces are stripped first so regrouping always starts from bare digits, whether
                // the user added, deleted or pasted text.
                String strStrip = s.toString();
                strStrip = strStrip.replace(space, "");
                // The first group of 3 gets a trailing space only when more digits follow, e.g.
                // "138" stays "138" but "1381" becomes "138 1".
                if (3 < strStrip.length()) {
                    strPhone += strStrip.substring(0, 3) + space;
                    i = 3;
                }
                // Adds 4-digit groups, each followed by a space, while more digits remain after
                // the group; for 11 digits i moves 3 then 7, giving "138 1234 " plus the remaining
                // "5678".
                for (; i + 4 < strStrip.length(); i += 4) {
                    strPhone += strStrip.substring(i, i + 4) + space;
                }
                strPhone += strStrip.substring(i, strStrip.length());
                // Writing the text back triggers the nested callback handled by the flag above,
                // and afterTextChanged then runs on the formatted text.
                phoneEdit.setText(strPhone);
                // Moves the cursor to the end, because replacing the whole text would otherwise
                // leave it somewhere else.
                phoneEdit.setSelection(strPhone.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("TAG", "afterTextChanged" + s.toString() + ";" + phoneEdit.getText().length());
                // 13 is 11 digits plus the two group spaces, the only length at which the next
                // button is enabled.
                if (phoneEdit.getText().length() == 13) {
                    nextButton.setBackgroundResource(R.mipmap.img_login_next_nor);
                    nextButton.setClickable(true);
                } else {
                    nextButton.setBackgroundResource(R.mipmap.img_login_nor);
                    nextButton.setClickable(false);
                }
                // An empty field uses the smaller 24sp hint size and a light underline; any
                // content switches to 32sp and a dark underline and shows the clear icon.
                if (phoneEdit.getText().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    underlineView.setBackgroundColor(Color.parseColor("#eeeeee"));
                    phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    underlineView.setBackgroundColor(Color.parseColor("#666666"));
                    phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                }
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same rule as the back arrow: with NO_RETURN it closes, otherwise it
        // opens LoginActivity first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v("TAG", "可以退出吗=" + SmartBookFragment.settingEnabled);
            if (getIntent().getBooleanExtra("NO_RETURN", false)) {
                finish();
            } else {
                startActivity(new Intent(context, LoginActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
        }
        return false;
    }

    private View decorView;
    private boolean keyboardVisible = false;
    int windowHeight;

    /**
     * Watches the window's visible height to detect the soft keyboard. decorView doubles as the
     * registered flag, so only the first call adds a listener.
     */
    public void addKeyboardListener(final Activity activity) {
        if (decorView != null) return;//只注册一次
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                //rect 为当前窗口的可见区域，软键盘弹起时高度变小
                int nowHeight = rect.height();
                //获取window的高度 开始为0
                if (windowHeight == 0) {
                    windowHeight = nowHeight;
                }
                //可见高度变小超过200，视为软键盘弹起
                if (windowHeight - nowHeight > 200 && !keyboardVisible) {
                    Log.v("TAG", "根视图显示高度变小超过200，可以看作软键盘显示了=" + keyboardVisible);
                    // Resets the reference to the shrunken height, so the closing check below
                    // looks for a rise of more than 200 px from it.
                    windowHeight = nowHeight;
                    // Moves the panel 130dp upward over 200 ms with ease-in and ease-out.
                    TranslateAnimation mHiddenAction = new TranslateAnimation(0,
                            0,
                            0,
                            -DensityUtil.dip2px(context, 130));
                    mHiddenAction.setInterpolator(new AccelerateDecelerateInterpolator());
                    mHiddenAction.setDuration(200);
                    mHiddenAction.setRepeatCount(0);
                    bottomLayout.startAnimation(mHiddenAction);
                    mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.v("TAG", "动画结束 onAnimationEnd1");
                            // The translation is not kept after the end; the same 130dp is taken
                            // off topMargin so the panel stays raised through later layout passes.
                            animation.cancel();
                            // 动画结束后通过修改上边距固定位置
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout
                                    .getLayoutParams();
                            layoutParams.topMargin -= DensityUtil.dip2px(context, 130);
                            bottomLayout.setLayoutParams(layoutParams);
                            // Set only at the end of the animation, so the closing branch cannot
                            // run until the panel has finished moving up.
                            keyboardVisible = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                //当键盘消失的时候布局还原
                if (nowHeight - windowHeight > 200 && keyboardVisible) {
                    Log.v("TAG", "根视图显示高度变大超过200，可以看作软键盘隐藏了=" + keyboardVisible);
                    windowHeight = nowHeight;
                    TranslateAnimation mHiddenAction = new TranslateAnimation(0,
                            0,
                            0,
                            DensityUtil.dip2px(context, 130));
                    mHiddenAction.setInterpolator(new AccelerateDecelerateInterpolator());
                    mHiddenAction.setDuration(200);
                    mHiddenAction.setRepeatCount(0);
                    bottomLayout.startAnimation(mHiddenAction);
                    mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.v("TAG", "动画结束 onAnimationEnd2");
                            animation.cancel();
                            // 动画结束后通过修改上边距固定位置
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout
                                    .getLayoutParams();
                            layoutParams.topMargin += DensityUtil.dip2px(context, 130);
                            bottomLayout.setLayoutParams(layoutParams);
                            keyboardVisible = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            }
        });
    }

    /**
     * 左右抖动 View（幅度与时长固定，x、y、moveDistance、repeatDuration 参数未使用）
     *
     * @param view 动画的对象（View）
     */
    private void shakeView(View view, float x, float y, float moveDistance,
                           long repeatDuration) {
        if (view == null) {
            return;
        }
        TranslateAnimation anim;
        // Moves the view from 10 px right to 10 px left of its place, in pixels, with no vertical
        // movement.
        anim = new TranslateAnimation(10, -10, 0, 0);
        /*
         * TranslateAnimation（float fromXDelta, float toXDelta, float
		 * fromYDelta, float toYDelta） fromXDelta 动画开始的点离当前View X坐标上的差值 toXDelta
		 * 动画结束的点离当前View X坐标上的差值 fromYDelta 动画开始的点离当前View Y坐标上的差值 toYDelta 动画结束的点离当前View Y坐标上的差值
		 */
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        /**
         * 这里特别说一下这个 Interpolator(插补器) ，大概意思是在一段动作中你需要的一些特殊功能。
         * AccelerateDecelerateInterpolator这个表示在动画开始与结束的地方速率改变比较慢，在中间的时候加速
         * 其还有其他的插补器 LinearInterpolator 匀速
         * AccelerateInterpolator 正向逐渐加速， DecelerateInterpolator负向逐渐减速
         */
        anim.setDuration(50);
        // Eight repeats in REVERSE mode make nine 50 ms passes that swing back and forth, about
        // 450 ms of shaking.
        anim.setRepeatCount(8);
        anim.setRepeatMode(Animation.REVERSE);
        //用来表示重复的形式 ANIMATION.REVERSE汗水抖动  或者 RESTART 正常的震动
        view.startAnimation(anim);
    }
}
