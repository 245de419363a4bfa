/*
 * Holds the integer result codes, string keys and labels shared across the push code. Nothing here
 * is computed, so each value matters only where other code compares against it or stores data
 * under it. Codes 1001 to 1011 are positive and distinct, while -118, -120 and -40 form a separate
 * negative group, so one int can be tested against both groups without overlap.
 */
package com.velleno.pushcore;

public class PushConstants {
    //gz error code
    public static final int NET_ERROR = 1001;
    public static final int NET_SUCCESS = 1002;
    public static final int INIT_SUCCESS = 1003;
    public static final int INIT_FAIL = 1004;
    public static final int CHK_SUCCESS = 1005;
    public static final int CHK_TOKEN_DISABLE= 1006;
    public static final int CHK_NO_SUBER = 1007;
    public static final int CHK_ERROR = 1008;
    public static final int CHK_TOKEN_INVALID = 1009;
    public static final int RET_200 = 1010;
    public static final int NET_SUCCESS_UNSUB_ALL = 1011;
    //ali&wiPN error code
    public static final int AIPN_TOKEN_DISABLE = -118;
    public static final int AIPN_TOKEN_INVALID = -120;
    public static final int NO_SPS = -40;
    //WiPN error info
    public static final String WIPN_CHK_ERROR_INFO = "chk_error";
    public static final String WIPN_TOKEN_DISABLE = "";
    public static final String WIPN_TOKEN_INVALID = "";



    /**
     * These are key names, not data, so the code that writes a value and the code that reads it
     * back must use the same constant.
     */
    public static final String SUB_JSON_ARRAY = "sub_json_array";
    public static final String SUB_LIST = "sub_list";

    /**
     * The labels mix letter case ("Huawei", "MI"), so exact-match comparisons should use these
     * constants rather than retyped text.
     */
    public static final String AG_HW = "Huawei";
    public static final String AG_XM = "MI";
    public static final String AG_OP = "OPPO";
    public static final String AG_VV = "VIVO";
    public static final String AG_FCM = "FCM";
    public static final String AG_DPS = "DPS";


    public static final String CHECK_DID = "CK_DID";
    public static final String CHECK_PLATFORM = "CK_PLATFORM";

    /**
     * UnSubscribe and UnSubscribeAll share a prefix, so a startsWith test cannot tell them apart;
     * compare whole strings.
     */
    public static final String PUSH_ACT_SUB = "Subscribe";
    public static final String PUSH_ACT_UNSUB = "UnSubscribe";
    public static final String PUSH_ACT_UNSUB_ALL = "UnSubscribeAll";
    public static final String CHECK_PLATFORM_AIPN = "CK_AIPN";
    public static final String CHECK_PLATFORM_BOTE = "CK_BOTE";
    public static final String CHECK_PLATFORM_BOTC = "CK_BOTC";
    public static final String CHECK_PLATFORM_GZ = "CK_GZ";
    public static final String CHECK_PLATFORM_WIPN = "CK_WIPN";

    public static final String DID_BOTE = "BOTE";
    public static final String DID_BOTC = "BOTC";
    public static final String DID_GZ = "GZ";
    /** 保存的检测的订阅的token信息 */
    public static final String TOKEN_SAVE_NAME = "sub_token";
}
