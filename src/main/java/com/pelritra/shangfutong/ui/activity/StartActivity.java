/*
 * Hosts the welcome and login fragments in one container and turns the back key into a
 * double-press exit. The static startPage and loginPending decide in onCreate which fragment
 * appears: other screens set startPage to 1 before reopening this activity. Fragments are swapped
 * by tag ("welecome", "login", "startview"), and back presses go through a two-second window
 * before every activity is closed.
 */
package com.pelritra.shangfutong.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.FileUtils;
import com.pelritra.shangfutong.ui.fragment.start.LoginFragment;
import com.pelritra.shangfutong.ui.fragment.start.WelecomeFragment;

public class StartActivity extends CheckPermissionsActivity {
    private FragmentManager fragmentManager;
    private boolean isOpen = false;
    /**
     * Read only when startPage is non-zero. True sends the user to login. False shows welcome once
     * and then resets itself to true.
     */
    public  static boolean loginPending = true;
    /**
     * Stays 0 on a normal launch, which shows welcome. Other activities set it to 1 before
     * restarting this one.
     */
    public static int startPage = 0;
    private long lastBackPressTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // If AppManager tracks a MainActivity that is not finishing, this instance calls finish().
        // finish() only schedules the close, so the layout and fragment setup below still run.
        Activity activity = AppManager.getInstance().getActivity(MainActivity.class);
        if (activity != null && !activity.isFinishing()) {
            finish();
        }
        FileUtils.getStorageDir();
        setContentView(R.layout.activity_start);
        fragmentManager = getSupportFragmentManager();

        if(startPage !=0){
            if(loginPending) {
                AppConfig.isLogin = false;
                // AppConfig.isLogin is switched off before showing the login page.
                showLoginFragment();
            }else {
                showWelcomeFragment();
                loginPending = true;
            }
        }else {
            showWelcomeFragment();
        }

    }

    private void showWelcomeFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment =new WelecomeFragment();
        ft.replace(R.id.contanier_start,fragment,"welecome");
        ft.addToBackStack("welecome");
        ft.commitAllowingStateLoss();
    }

    public void showLoginFragment() {
        // Reuses a login fragment already registered under the "login" tag, so a second call does
        // not stack a new instance.
        Fragment fragment = fragmentManager.findFragmentByTag("login");
        if (fragment == null) {
            fragment = new LoginFragment();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.contanier_start, fragment , "login");
        ft.addToBackStack("login");
        Fragment welcomeFragment = fragmentManager.findFragmentByTag("welecome");
        if ( welcomeFragment != null) {
            ft.remove(welcomeFragment);
        }
        Fragment startViewFragment = fragmentManager.findFragmentByTag("startview");
        if ( startViewFragment != null) {
            ft.remove(startViewFragment);
        }
        // Committed after the removes, so they are part of the same transaction.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both the down and up events of the back key and calls onBackPressed only on
        // ACTION_UP, so one physical press counts once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP){

                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The first press, or one outside the window, only shows a centered toast. A press inside
        // the window closes every tracked activity and exits through AppManager.
        if(isSecondBackPress()) {
            AppManager.getInstance().finishAllActivity();
            AppManager.getInstance().exitApp(getApplication());
        }else{
            Toast toast = Toast.makeText(this, "再按一次返回键,退出程序", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Example: a press at t=1000 ms stores 1000 and returns false. A press at 2500 ms gives 1500 ≤
     * 2000 and returns true. A press at 4000 ms instead gives 3000, so 4000 is stored and the
     * window restarts. A value of 0 means no press has been seen yet.
     */
    private boolean isSecondBackPress(){
        if (lastBackPressTime == 0){
            lastBackPressTime = System.currentTimeMillis();
            return false;
        }
        if( System.currentTimeMillis() - lastBackPressTime <= 2000){
            return true;
        }else{
            lastBackPressTime = System.currentTimeMillis();
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
