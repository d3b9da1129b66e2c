/*
 * Plain holders with public fields that Gson maps to and from JSON by field name. Renaming a field
 * therefore changes the JSON key it reads or writes.
 */
package com.galrera;

/**
 * JSON shapes exchanged with the H5 page through Gson.
 */
public class NativeJSData {
    public static class OpenWebData {
        public String url;
        public String title;
        public String needportrait;
    }

    public static class SetupBillingReq {
        public String cOrderID;
        public String szPayKey;
    }

    /**
     * Has no fields, so any JSON object maps to it with every key ignored.
     */
    public static class JSCommData {
    }

    public static class UserLoginData {
        public int iGameID;
        public int iLaguageType;
    }

    public static class InAppVacResult {
        public int iResult;
        public int iReturnCode;
        public String strSDKOrder;
        public String strFailReason;
    }

    public static class GoogleVacRes {
        public String strOrderId;
        public String strData;
        public String strSign;
    }

    public static class FaceBookShareResult {
        public int iResult;
        public String strMessage;
    }
}
