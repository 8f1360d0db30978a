package com.pelritra.shangfutong.common.util;

import java.math.BigDecimal;

/**
 * 字符串、金额与日期的格式化工具
 */
public class StringUtils {

    /**
     * null 或 "" 时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 金额保留两位小数，例如 "1234.5" → "1234.50"
     */
    public static String formatAmount(String amount) {
        if (isEmpty(amount)) {
            return "0.00";
        }
        return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 两数相乘，结果去掉末尾的 0，例如 ("0.12", "100") → "12"
     */
    public static String multiply(String a, String b) {
        return new BigDecimal(a).multiply(new BigDecimal(b)).stripTrailingZeros().toPlainString();
    }

    /**
     * 两数相减
     */
    public static double subtract(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).doubleValue();
    }

    /**
     * 毫秒时间戳文本按格式输出日期
     */
    public static String formatDate(String epochMs, String pattern) {
        if (isEmpty(epochMs)) {
            return "";
        }
        return CommonUtil.formatTime(Long.parseLong(epochMs), pattern);
    }

    /**
     * 卡号（可为掩码）的后 4 位
     */
    public static String getTailNumber(String masked) {
        if (masked == null) {
            return "";
        }
        return masked.length() > 4 ? masked.substring(masked.length() - 4) : masked;
    }
}
