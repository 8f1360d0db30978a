package com.pelritra.shangfutong.common.bean;

/**
 * 商户进件提交结果（无内容）
 */
public class MerchantAdd {
}
