/*
 * Message type names and result codes used when Facebook login and share outcomes are reported to
 * Unity.
 */
package com.facebook;

public class Constant {
    
    public static final String UnityMessageType_facebookLogin = "facebookLogin";
    public static final String UnityMessageType_facebookShare = "facebookShare";
    public static final int type_Result_Succ = 0;
    public static final int type_Result_Fail = 1;
}
