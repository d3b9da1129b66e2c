/*
 * String-typed key-value store over one SharedPreferences file named after the app package, whose
 * name GetFileName builds on first use and then caches. Every getter returns text: it reads the
 * typed value through AndroidSharedPreferences and returns the caller's default when that read
 * yields null for an absent or mistyped key. Setters parse the text into the target type before
 * writing, so invalid text throws before the file is touched.
 */
package com.galrera;

import android.util.Log;

import com.base.AndroidBaseApi;

import java.util.Map;

public class H5PlayerPrefs {

    private static String m_strFileName = "";
    private static String TAG = "H5Game H5PlayerPrefs ";
    private static String GetFileName()
    {
        // The cached name is empty only until the first call; for the package com.example it
        // becomes com.example.v2.playerprefs.
        if(m_strFileName.length() < 1)
        {
            String packageName = AndroidBaseApi.GetSelfPackageName();
            m_strFileName = packageName + ".v2" + ".playerprefs" ;
        }
        return m_strFileName;
    }


    public static void PrintAllKeysValues() {
        Log.d(TAG, "PrintAllKeysValues " + GetFileName());

        Map<String, ?> keys = AndroidSharedPreferences.getAll( GetFileName() );
        if (keys != null) {
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                Log.d(TAG, "key:" + entry.getKey() + "              value:" + entry.getValue().toString());
            }
        }
        Log.d(TAG, "PrintAllKeysValues");
    }

    public static boolean hasKey(String key) {
        return AndroidSharedPreferences.hasKey( GetFileName() , key);
    }

    public static String getString(String key, String defaultValue) {
        String strRet = AndroidSharedPreferences.getString(GetFileName() , key);
        if(null == strRet)
        {
            return defaultValue;
        }
        else
        {
            return strRet;
        }
    }

    public static String getInteger(String key, String defaultValue) {
        Integer iRet = AndroidSharedPreferences.getInteger(GetFileName() , key);
        if(null == iRet)
        {
            return defaultValue;
        }
        else
        {
            // For example, after setInteger("coins", "42"), getInteger("coins", "0") gives "42";
            // if coins had been written by setString, it gives "0".
            return Integer.toString(iRet);
        }
    }

    public static String getLong(String key, String defaultValue) {
        Long lRet = AndroidSharedPreferences.getLong(GetFileName() , key);
        if(null == lRet)
        {
            return defaultValue;
        }
        else
        {
            return Long.toString(lRet);
        }
    }

    public static String getBoolean(String key, String defaultValue) {
        Boolean bRet = AndroidSharedPreferences.getBoolean(GetFileName() , key);
        if(null == bRet)
        {
            return defaultValue;
        }
        else
        {
            return Boolean.toString(bRet);
        }
    }

    public static String getFloat(String key, String defaultValue) {
        Float fRet = AndroidSharedPreferences.getFloat(GetFileName() , key);
        if(null == fRet)
        {
            return defaultValue;
        }
        else
        {
            // Float.toString decides the text, so a value set as "1" comes back as "1.0".
            return Float.toString(fRet);
        }
    }

    public static void setString(String key, String value) {
        AndroidSharedPreferences.setString(GetFileName() , key, value);
    }

    public static void setInteger(String key, String value) {
        // Integer.valueOf throws NumberFormatException for text such as "12.5" or "" and for
        // values beyond the int range, so nothing is stored.
        AndroidSharedPreferences.setInteger(GetFileName() , key, Integer.valueOf(value));
    }

    public static void setLong(String key, String value) {
        AndroidSharedPreferences.setLong(GetFileName() , key, Long.valueOf(value));
    }

    public static void setBoolean(String key, String value) {
        // Boolean.valueOf never throws: only "true" in any letter case stores true, and any other
        // text, null included, stores false.
        AndroidSharedPreferences.setBoolean(GetFileName() , key, Boolean.valueOf(value));
    }

    public static void setFloat(String key, String value) {
        AndroidSharedPreferences.setFloat(GetFileName(), key, Double.valueOf(value));
    }

    public static void removeKey(String key) {
        AndroidSharedPreferences.removeKey( GetFileName() , key);
    }
}
