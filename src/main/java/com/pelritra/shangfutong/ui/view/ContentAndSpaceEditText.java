package com.pelritra.shangfutong.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 银行卡号输入框: 每 4 位数字插入一个空格.
 */
public class ContentAndSpaceEditText extends EditText {

    /**
     * Set while the text is rewritten. s.replace fires afterTextChanged again, and this flag makes
     * that nested call return at once.
     */
    private boolean formatting = false;

    public ContentAndSpaceEditText(Context context) {
        super(context);
        init();
    }

    public ContentAndSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Only digits and spaces can be typed. Spaces are stripped and re-inserted by the watcher
        // anyway.
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String text = s.toString();
                int cursor = getSelectionEnd();
                // 光标前的数字个数, 格式化后据此恢复光标位置
                int digitsBeforeCursor = 0;
                StringBuilder digits = new StringBuilder();
                // Digits in front of the old cursor are counted, so the cursor can be put back
                // after the same digit once spacing changes.
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c >= '0' && c <= '9') {
                        digits.append(c);
                        if (i < cursor) {
                            digitsBeforeCursor++;
                        }
                    }
                }
                StringBuilder formatted = new StringBuilder();
                int newCursor = 0;
                for (int i = 0; i < digits.length(); i++) {
                    // A space goes before every 4th digit. "12345678901" becomes "1234 5678 901".
                    if (i > 0 && i % 4 == 0) {
                        formatted.append(' ');
                    }
                    formatted.append(digits.charAt(i));
                    // newCursor ends up just after the last digit that was before the cursor.
                    // Typing a 5th digit at the end of "1234" gives "1234 5" with the cursor at 6.
                    // It stays 0 when no digits were before the cursor.
                    if (i < digitsBeforeCursor) {
                        newCursor = formatted.length();
                    }
                }
                // Text is rewritten only when it differs from the formatted form, so input that is
                // already correct causes no extra edit.
                if (!formatted.toString().equals(text)) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    setSelection(Math.min(newCursor, s.length()));
                    formatting = false;
                }
            }
        });
    }

    /** 卡号(去掉空格)为 13-19 位数字时有效, 否则在输入框上提示错误 */
    public boolean isValid() {
        // Only spaces are removed before the check. 13 to 19 digits pass; anything else sets the
        // field error and moves focus to the field.
        String cardNo = getText().toString().replaceAll(" ", "");
        if (cardNo.matches("\\d{13,19}")) {
            return true;
        }
        setError("请输入正确的银行卡号");
        requestFocus();
        return false;
    }
}
