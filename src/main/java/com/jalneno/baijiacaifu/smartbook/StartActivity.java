/*
 * Runs a splash screen that decides where the app goes next. initLayout shows a fullscreen layout.
 * initViews either waits 1.5 s on a Timer when the stored show_status is "0", or shows a
 * non-cancelable ShowTagFragmentDialog. The static verUpdateListener, set in onCreate and cleared
 * in onDestroy, lets other code end the dialog step. It stores show_status "0", so later launches
 * take the timer path, and calls navigateNext. navigateNext opens LoginActivity when no member_id
 * is stored, otherwise MainActivity, and finishes this screen.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalneno.baijiacaifu.smartbook.utils.ApplicationClass;
import com.jalneno.baijiacaifu.smartbook.widget.ShowTagFragmentDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class StartActivity extends LoginBaseActivity {
    /**
     * Cancelled in onDestroy, so a task still scheduled does not navigate after the screen is
     * gone.
     */
    Timer splashTimer;

    View startView;

    AlertDialog exitDialog;

    RelativeLayout mainLayout;

    /**
     * Static and public, so it can be called without a reference to this activity; it is null once
     * the activity is destroyed.
     */
    public static VerUpdateListener verUpdateListener;

    @Override
    public String buildRequestParams() throws JSONException {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        context = this;
        mainLayout = findViewById(R.id.main);

        // show_status defaults to "1", so without a stored "0" the dialog is shown.
        if ("0".equals(preferences.getString("show_status", "1"))) {
            splashTimer = new Timer();
            // A TimerTask runs on the Timer's own background thread, so on this path navigateNext
            // is called off the main thread.
            splashTimer.schedule(new TimerTask() {
                public void run() {
                    Log.v("TAG", "1.5秒你还没走完");
                    navigateNext();
                }
            }, 1500);
        } else {
            // Posting with no delay shows the dialog after initViews returns, on the current
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ShowTagFragmentDialog showTagFragmentDialog = ShowTagFragmentDialog.newInstance(context);
                    showTagFragmentDialog.setCancelable(false);
                    showTagFragmentDialog.show(getSupportFragmentManager(), "PushSwitch");
                }
            }, 0);
        }
    }

    @Override
    public void initLayout() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startView = View.inflate(this, R.layout.activity_start, null);
        setContentView(startView);
    }

    @Override
    public void openActivity(Class<?> pClass, Bundle pBundle) {
        //添加后，点击到登录页面时，不再有切换动画
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public abstract class VerUpdateListener {
        public abstract void onVersionChecked(Context context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 continues to navigateNext; the result code and data are not checked.
        if (requestCode == 200) {
            navigateNext();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verUpdateListener = new VerUpdateListener() {
            @Override
            public void onVersionChecked(Context context) {
                // This Handler is bound to the looper of the thread that calls onVersionChecked.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        editor.putString("show_status", "0").commit();
                        navigateNext();
                    }
                }, 0);
            }
        };
    }

    final void navigateNext() {
        // A missing or empty member_id sends the user to login, passing the inherited bundle.
        if ("".equals(preferences.getString("member_id", ""))) {
            openActivity(LoginActivity.class, bundle);
            overridePendingTransition(0, 0);
            finish();
        } else {
            // CHOOSE_TWO from the launching intent, false when absent, is passed on as
            // CHOOSE_TWO2.
            startActivity(new Intent(this, MainActivity.class).putExtra("CHOOSE_TWO2", getIntent().getBooleanExtra("CHOOSE_TWO", false)));
            overridePendingTransition(0, 0);
            finish();
            // sendLoginLog runs only on the logged-in path, after finish has been called.
            sendLoginLog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        // Clears the static listener so it no longer refers to this destroyed activity.
        verUpdateListener = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app, and returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitDialog != null && exitDialog.isShowing() ) {
                exitDialog.dismiss();
            }
            ((ApplicationClass) this.getApplication()).exit();
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
