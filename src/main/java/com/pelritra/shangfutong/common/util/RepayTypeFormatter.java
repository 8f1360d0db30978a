package com.pelritra.shangfutong.common.util;

/**
 * 还款方式代码转文字
 */
public class RepayTypeFormatter {

    /**
     * 1 等额本息，2 等额本金，3 先息后本，4 到期还本付息，其他代码原样返回
     */
    public static String format(String repayType) {
        if ("1".equals(repayType)) {
            return "等额本息";
        } else if ("2".equals(repayType)) {
            return "等额本金";
        } else if ("3".equals(repayType)) {
            return "先息后本";
        } else if ("4".equals(repayType)) {
            return "到期还本付息";
        }
        return repayType;
    }
}
