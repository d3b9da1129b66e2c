/*
 * Message type names and result codes (0 success, 1 failure) sent with every Unity message.
 */
package com.google;

public class Constant {
    public final static String UnityMessageType_googleSignIn="googleSignIn";
    public final static String UnityMessageType_googleReview ="googleReview";

    public final static int type_Result_Succ =0;
    public final static int type_Result_Fail =1;
}
