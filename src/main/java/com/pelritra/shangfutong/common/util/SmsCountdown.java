package com.pelritra.shangfutong.common.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 短信验证码按钮倒计时：计时中按钮不可用并显示剩余秒数，结束后恢复
 */
public class SmsCountdown {

    private final int seconds;
    private final String tickFormat;
    private final String idleText;
    private final String idleColor;
    private final String countingColor;

    private Button button;
    private CountDownTimer timer;

    /**
     * @param seconds       倒计时秒数
     * @param tickFormat    计时中的文字格式，参数为剩余秒数
     * @param idleText      空闲时的文字
     * @param idleColor     空闲时的文字颜色
     * @param countingColor 计时中的文字颜色
     */
    public SmsCountdown(int seconds, String tickFormat, String idleText, String idleColor, String countingColor) {
        this.seconds = seconds;
        this.tickFormat = tickFormat;
        this.idleText = idleText;
        this.idleColor = idleColor;
        this.countingColor = countingColor;
    }

    public void attach(Button button) {
        this.button = button;
    }

    public void start() {
        cancel();
        button.setEnabled(false);
        button.setTextColor(Color.parseColor(countingColor));
        button.setText(String.format(tickFormat, seconds));
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(String.format(tickFormat, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setTextColor(Color.parseColor(idleColor));
                button.setText(idleText);
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
