/*
 * Password login screen: the user types a password for the phone number in the PHONE extra. The
 * confirm button or the keyboard's Go action then passes it to the inherited login method.
 * initView binds the views and handlers, and initData attaches a text watcher that uses those
 * views, so initData must run after initView. onResume focuses the field and opens the soft
 * keyboard 200 ms later. A global layout listener, registered once by listenKeyboard, slides the
 * bottom layout up 130 dp when the keyboard appears and back down when it hides, and a static
 * finishListener lets other screens close this one until onDestroy clears it.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.utils.DensityUtil;
import com.stx.xhb.xbanner.OnDoubleClickListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 密码登陆
 */
public class LoginPwdActivity extends BaseActivity {
    /**
     * Moved by the keyboard listener; its top margin shifts by 130 dp each time the keyboard is
     * shown or hidden.
     */
    private RelativeLayout bottomLayout; // 底部布局
    private EditText editText; // 登录输入框
    private TextView confirmButton; // 下一步按钮
    private ImageView clearButton; // 清除按钮
    private ImageView lookPwdButton; // 查看密码按钮
    private View lineView; // 底线
    long lastTimeA;
    long lastTimeB;

    /**
     * Starts false, and the eye button flips it on each click together with the transformation
     * method and the icon.
     */
    private boolean pwdVisible = false; // 密码是否可见

    private int pendingCount = 0;

    /**
     * Static so it can be reached without a reference to this activity. initView sets it to finish
     * the current instance, and onDestroy clears it.
     */
    public static FinishListener finishListener;// 关闭界面

    /**
     * Declared as an inner, non-static class, so each instance keeps a reference to the activity
     * that created it, which is why the static field holding one is cleared in onDestroy.
     */
    public abstract class FinishListener {
        public abstract void onFinish();
    }

    @Override
    public void initData() {
        // Needs editText, confirmButton, clearButton, lookPwdButton and lineView to have been
        // assigned by initView already.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v("TAG", "afterTextChanged;" + editText.getText().length());
                // Any non-empty input enables the confirm button and darkens the underline;
                // deleting back to zero characters disables the button and lightens the line
                // again.
                if (editText.getText().length() >= 1) {
                    confirmButton.setBackgroundResource(R.mipmap.img_login_next_nor);
                    confirmButton.setClickable(true);
                    lineView.setBackgroundColor(Color.parseColor("#666666"));
                } else {
                    confirmButton.setBackgroundResource(R.mipmap.img_login_nor);
                    confirmButton.setClickable(false);
                    lineView.setBackgroundColor(Color.parseColor("#eeeeee"));
                }
                // The clear and eye buttons only show while there is text, and the font grows from
                // 24 sp to 32 sp once text is present, e.g. typing "a" into an empty field shows
                // both icons and switches to 32 sp.
                if (editText.getText().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    lookPwdButton.setVisibility(View.GONE);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    lookPwdButton.setVisibility(View.VISIBLE);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);

        // listenKeyboard returns at once when decorView is already set, so after initView has
        // registered the listener this call adds nothing.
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
        // The field is focused first so that showSoftInput, run later from the timer, has a
        // focused view to open the keyboard for.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The keyboard is requested 200 ms later on the Timer's own thread, and the task cancels
        // the timer after its single run so that thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override

            public void run()

            {

                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(editText, 0);
                timer.cancel();//只用一次，结束计时线程

            }

        }, 200);

    }

    @Override
    public void initView() {
        bottomLayout = (RelativeLayout) findViewById(R.id.rela_bottom);
        findViewById(R.id.pic_back).setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_title2).setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Switches to verification-code login, forwarding the same PHONE extra with
                // LOGIN_STATUS set to "0".
                startActivity(new Intent(context, LoginVerCodeActivity.class).putExtra("PHONE", getIntent().getStringExtra("PHONE")).putExtra("LOGIN_STATUS","0"));
            }
        });
        confirmButton = (TextView) findViewById(R.id.tv_ok);
        confirmButton.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Sends the PHONE extra, the constant 7 and the typed text to the inherited login
                // method; the keyboard's Go action makes the same call.
                login(getIntent().getStringExtra("PHONE"), 7, editText.getText().toString());
            }
        });
        // Starts disabled; the text watcher from initData turns it on once the field holds a
        // character.
        confirmButton.setClickable(false);
        clearButton = (ImageView) findViewById(R.id.del_all);
        clearButton.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Setting empty text also fires the text watcher, which hides the eye button and
                // resets the font to 24 sp; the lines below set the clear button, confirm button
                // and underline state directly.
                editText.setText("");
                clearButton.setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.mipmap.img_login_nor);
                confirmButton.setClickable(false);
                lineView.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        });
        lookPwdButton = (ImageView) findViewById(R.id.look_pwd);
        lookPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between plain text and masked characters, swapping the eye icon to match
                // the new state.
                if (!pwdVisible) {
                    lookPwdButton.setImageResource(R.mipmap.ico_login_password_seen);
                    pwdVisible = true;
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    lookPwdButton.setImageResource(R.mipmap.ico_login_password_unseen);
                    pwdVisible = false;
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        lineView = findViewById(R.id.view_line);
        editText = (EditText) findViewById(R.id.edit);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.v("TAG", "IME_ACTION_GO=" + actionId);

                // Only the Go action logs in; any other action id is just logged and ignored.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login(getIntent().getStringExtra("PHONE"), 7, editText.getText().toString());
                }
                return false;   //这里注意需要返回 false
            }
        });
        editText.setTypeface(ApplicationClass.DINM);
        listenKeyboard(this);

        // Assigned on every initView, so the static field points at the newest instance, and
        // calling onFinish closes that instance.
        finishListener = new FinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        };
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_pwd_login);
    }

    @Override
    public void navigateTo(Class<?> c, Bundle extra) {
        Intent intent = new Intent(context, c); // 全局的activity上下文
        // extra may be null, in which case the intent is started with no extras.
        if (extra != null) {
            intent.putExtras(extra);
        }
        startActivity(intent);
    }

    /**
     * 根视图
     */
    private View decorView;

    /**
     * 未显示软键盘时候根视图的可显示高度。
     */
    int baseWindowHeight;

    /**
     * 键盘显示标记
     */
    private boolean keyboardVisible = false;

    /**
     * 监听软键盘显示与隐藏
     */
    public void listenKeyboard(Activity activity) {
        if (decorView != null) return;//只注册一次
        // 根视图
        decorView = activity.getWindow().getDecorView();

        //ViewTreeObserver 是一个监听器，可以注册监听全局事件广播等.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //定义一个矩形用来获取当前窗口的可显示的区域
                Rect rect = new Rect();

                // Fills rect with the part of the window not covered by system bars or the soft
                // keyboard, in pixels.
                decorView.getWindowVisibleDisplayFrame(rect);

                //计算出可显示的高度
                int availableHeight = rect.height();

                //首次记录根视图的可显示高度
                if (baseWindowHeight == 0) {
                    // baseWindowHeight starts at 0, so the first layout pass records the visible
                    // height as the reference for later comparisons.
                    baseWindowHeight = availableHeight;
                }
                //以前覆盖得高度与目前以显示的高度差大于200，可认为显示了软键盘
                if (baseWindowHeight - availableHeight > 200 && !keyboardVisible) {
                    // Example: with a reference of 1920 px and 1100 px visible after the keyboard
                    // opens, 1920 - 1100 = 820 > 200, so the layout slides up and 1100 becomes the
                    // new reference.
                    Log.v("TAG", "根视图显示高度变小超过200，可以看作软键盘显示了=" + keyboardVisible);
                    //更新根视图可显示区域高度
                    baseWindowHeight = availableHeight;
                    // The translation only moves the drawn view; onAnimationEnd then lowers
                    // topMargin by the same 130 dp so the layout stays in its new place once the
                    // animation is over.
                    TranslateAnimation animation = new TranslateAnimation(
                            0, 0, 0, -DensityUtil.dip2px(context, 130));//父视图向上滑动
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    bottomLayout.startAnimation(animation);

                    //绑定动画监听
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation anim) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }

                        /**
                         * 动画的末尾（将视图移动至相应的位置，并记录好当前状态）
                         */
                        @Override
                        public void onAnimationEnd(Animation anim) {
                            Log.v("TAG", "动画结束 onAnimationEnd1");
                            anim.cancel();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            layoutParams.topMargin -= DensityUtil.dip2px(context, 130);
                            bottomLayout.setLayoutParams(layoutParams);
                            // keyboardVisible only changes here at the end of the slide, so the
                            // hide branch cannot fire until the upward move has been committed to
                            // the margin.
                            keyboardVisible = true;
                        }
                    });
                }

                //之前看到覆盖面积高度小于200，目前覆盖的高度大于200，可认为是隐藏了软键盘
                if (availableHeight - baseWindowHeight > 200 && keyboardVisible) {
                    // Example: reference 1100 px, keyboard closed so 1920 px visible: 1920 - 1100
                    // = 820 > 200 with keyboardVisible true, so the layout slides back down 130 dp
                    // and 1920 becomes the reference again.
                    Log.v("TAG", "根视图显示高度变大超过200，可以看作软键盘隐藏了=" + keyboardVisible);
                    //更新根视图可显示区域高度
                    baseWindowHeight = availableHeight;
                    TranslateAnimation animation = new TranslateAnimation(
                            0, 0, 0, DensityUtil.dip2px(context, 130));
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    bottomLayout.startAnimation(animation);

                    //绑定动画监听
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation anim) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }

                        /**
                         * 动画的末尾（将视图移动至相应的位置，并记录好当前状态）
                         */
                        @Override
                        public void onAnimationEnd(Animation anim) {
                            Log.v("TAG", "动画结束 onAnimationEnd2");
                            anim.cancel();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            // Adds back the 130 dp removed when the keyboard appeared, so each up
                            // and down pair leaves the margin where it started.
                            layoutParams.topMargin += DensityUtil.dip2px(context, 130);
                            bottomLayout.setLayoutParams(layoutParams);
                            keyboardVisible = false;
                        }
                    });
                }

            }
        });
    }

    @Override
    public String buildRequestJson() throws JSONException {
        return null;
    }
}
