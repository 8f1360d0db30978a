package com.pelritra.shangfutong.ui.view.msgkeypad;

/**
 * 支付密码键盘回调.
 */
public interface PayPwdKeypadCallback {

    /** 输满 6 位 */
    void onInputComplete(CharSequence psw);

    /** 点击"忘记密码" */
    void onForgetPassword();
}
