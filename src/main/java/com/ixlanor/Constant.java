/*
 * Holds the message names sent to Unity and the result codes passed with each login report.
 */
package com.ixlanor;

public class Constant {
    //Java调Unity的方法名
    public static final String UnityMessageType_ixlanorUpdateEvent = "ixlanorUpdateEvent";
    public static final String UnityMessageType_ixlanorDominoLogin = "ixlanorDominoLogin";

    public static final int type_Result_Succ = 0x00;//成功
    public static final int type_Result_Fail = 0x01;//失败
}
