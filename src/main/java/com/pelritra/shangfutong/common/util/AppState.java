package com.pelritra.shangfutong.common.util;

import com.pelritra.shangfutong.common.bean.AgenetInfo;

/**
 * 旧版界面的运行时状态
 */
public class AppState {

    /** 启动初始化是否完成 */
    public static boolean initialized = false;

    /** 代理商（法人）信息，由 MerchantApi 加载 */
    public static AgenetInfo legalInfo = null;
}
