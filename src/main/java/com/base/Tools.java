/*
 * Static helpers that look up resource IDs by name and type in the app's own package, test strings
 * for null or empty, and convert between bytes and hexadecimal text, including an MD5 digest. The
 * two hex encoders differ in case: GetHexString writes uppercase digits and EncodeHex writes
 * lowercase.
 */
package com.base;

import android.content.Context;

import java.security.MessageDigest;

public class Tools {
    private static int getResourceID(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource with that name and type exists, so a missing
        // name gives 0 rather than an exception.
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());

    }

    public static int getDrawable(Context context, String name) {
        return Tools.getResourceID(context, "drawable", name);
    }

    public static int getID(Context context, String name) {
        return Tools.getResourceID(context, "id", name);
    }

    public static int getLayout(Context context, String name) {
        return Tools.getResourceID(context, "layout", name);
    }

    public static int getStyle(Context context, String name) {
        return Tools.getResourceID(context, "style", name);
    }

    public static int getSring(Context context, String name) {
        return Tools.getResourceID(context, "string", name);
    }

    public static int getColor(Context context, String name) {
        return Tools.getResourceID(context, "color", name);
    }

    public static boolean strIsNullOrEmpty(String str) {
        // The text "null" in any letter case also counts as empty; for example, "NULL" returns
        // true.
        return (str == null) || ("".equals(str)) || ("null".equalsIgnoreCase(str));
    }

    static private final String HEX_TABLES = "0123456789ABCDEF";

    static public String GetHexString(byte[] bs) {
        int iL = bs.length;
        StringBuilder sb = new StringBuilder(iL * 2);
        for (byte b : bs) {
            // Masking before the shift drops the byte's sign bits, so the byte -1 (0xFF) gives 'F'
            // and then 'F'.
            sb.append(HEX_TABLES.charAt((b & 0xF0) >> 4)); // 高位
            sb.append(HEX_TABLES.charAt(b & 0xF)); // 低位
        }
        return sb.toString();
    }

    static public String GetStringWithHexString(String HexData) {
        try {
            byte bt1[] = HexData.getBytes();
            // Each pair of characters, read against the uppercase table, becomes one byte; for
            // example, "4142" gives 0x41 and 0x42, which are then decoded as UTF-8. An odd last
            // character is dropped, and any exception returns the input unchanged.
            byte bt2[] = new byte[HexData.length() / 2];
            for (int i = 0; i < bt2.length; i++) {
                bt2[i] = (byte) ((HEX_TABLES.indexOf((char) bt1[i * 2]) * 16 + (HEX_TABLES.indexOf((char) bt1[i * 2 + 1]))) & 0xFF);
            }
            return new String(bt2, "UTF-8");
        } catch (Exception e) {
        }
        return HexData;
    }

    static public String MD5(String text) {
        try {
            // MD5 yields 16 bytes, so the result is 32 lowercase hex characters. If hashing fails,
            // the original text is returned instead.
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(text.getBytes("utf-8"));
            byte[] md = mdInst.digest();
            return new String(EncodeHex(md));
        } catch (Exception e) {
        }
        return text;
    }

    private final static char[] DIGITS =
            { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
                    'd', 'e', 'f' };

    public static char[] EncodeHex(final byte[] data) {
        final int l = data.length;
        // l << 1 doubles the length because each byte becomes two characters, high nibble first.
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS[0x0F & data[i]];
        }
        return out;
    }

}
