/*
 * Static helpers that read and write typed values in a named SharedPreferences file, opening the
 * file on every call through the activity held in ValtatecH5BaseActivity.self, so each call needs
 * that activity to exist. Getters return a boxed value, or null both when the key is absent and
 * when it holds another type. Setters write one key and commit synchronously. getString and
 * setString open the file with MODE_MULTI_PROCESS added, and the other methods use MODE_PRIVATE
 * alone. Strings are URL-decoded on the way in.
 */
package com.galrera;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class AndroidSharedPreferences
{
    private static String TAG = "cocos2dx AndroidSharedPreferences ";

    /**
     * Context for every call below. It is null before ValtatecH5BaseActivity.onCreate and again
     * after its onDestroy, and any method here then throws NullPointerException.
     */
    public static Context GetActivity()
    {
        return ValtatecH5BaseActivity.self;
    }

    /**
     * Returns every key in the file mapped to its stored boxed value, with mixed types such as
     * Integer, String and Boolean side by side.
     */
    public static Map<String, ?> getAll( String prefFile ) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);

        if (settings != null) {
            return settings.getAll();
        }
        return null;
    }

    public static boolean hasKey(String prefFile, String key) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);

        return settings != null && settings.contains(key);
    }

    public static String getString(String prefFile, String key ) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_MULTI_PROCESS | android.content.Context.MODE_PRIVATE);
        // contains is checked first so that an absent key gives null instead of the default
        // argument, which keeps a missing key apart from a stored empty string.
        if( settings != null && settings.contains(key) )
        {
            try{
                // setString stores the value already decoded
                return settings.getString(key, "");
            }catch(ClassCastException e) {
                // getString on a key written by another putter, such as setInteger, throws
                // ClassCastException; it is logged and reported as null, the same as an absent
                // key.
                Log.e(TAG, prefFile + " failed to cast " + key + ": " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public static Integer getInteger(String prefFile, String key ) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);
        if( settings != null && settings.contains(key) )
        {
            try {
                // The -1 default does not signal absence, because contains already ruled that out;
                // a stored -1 comes back as -1.
                return settings.getInt(key, -1);
            }catch(ClassCastException e){
                Log.e(TAG, prefFile + " failed to cast " + key + ": " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public static Long getLong(String prefFile, String key ) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);
        if( settings != null && settings.contains(key) )
        {
            try {
                return settings.getLong(key, -1);
            }catch(ClassCastException e){
                Log.e(TAG, prefFile + " failed to cast " + key + ": " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public static Boolean getBoolean(String prefFile, String key ) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);
        if( settings != null && settings.contains(key) )
        {
            try {
                return settings.getBoolean(key, false );
            }catch(ClassCastException e){
                Log.e(TAG, prefFile + " failed to cast " + key + ": " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public static Float getFloat(String prefFile, String key ) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);
        if( settings != null && settings.contains(key) )
        {
            try {
                return settings.getFloat(key, Float.NaN );
            }catch(ClassCastException e){
                Log.e(TAG, prefFile + " failed to cast " + key + ": " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public static void setString(String prefFile, String key, String s )
    {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_MULTI_PROCESS | android.content.Context.MODE_PRIVATE);
        if( settings != null )
        {
            // Only non-null, non-empty strings are decoded: 'a%20b' and 'a+b' are both stored as
            // 'a b', and '100%25' as '100%'. A malformed escape such as a trailing '%' makes
            // URLDecoder throw IllegalArgumentException, which is not caught here, so nothing is
            // written.
            if (s != null && s.length() > 0) {
                try {
                    s = URLDecoder.decode(s, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // If the charset were refused, s keeps its undecoded text and is still written
                    // below.
                    e.printStackTrace();
                }
            }
            SharedPreferences.Editor editor = settings.edit();
            // A null s is passed on as is, and putString with null acts like remove for this key.
            editor.putString( key, s );
            // commit writes to disk before returning, which blocks the calling thread; its boolean
            // result is ignored.
            editor.commit();
        }
    }
    public static void setInteger(String prefFile, String key, Integer i ) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);
        if( settings != null )
        {
            SharedPreferences.Editor editor = settings.edit();
            // i is unboxed here, so a null Integer throws NullPointerException before anything is
            // written.
            editor.putInt(key, i);
            editor.commit();
        }
    }
    public static void setLong(String prefFile, String key, Long l ) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);
        if( settings != null )
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong( key, l );
            editor.commit();
        }
    }
    public static void setBoolean(String prefFile, String key, Boolean b ) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);
        if( settings != null )
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean( key, b.booleanValue() );
            editor.commit();
        }
    }
    public static void setFloat(String prefFile, String key,  Double f ) {
        SharedPreferences settings = GetActivity().getSharedPreferences( prefFile, android.content.Context.MODE_PRIVATE);
        if( settings != null )
        {
            SharedPreferences.Editor editor = settings.edit();
            // The double is narrowed to float: 0.1 is kept as 0.1f and read back that way by
            // getFloat, and a value beyond the float range, such as 1e40, becomes Infinity.
            editor.putFloat( key,  f.floatValue() );
            editor.commit();
        }
    }

    public static void removeKey(String prefFile, String key) {
        SharedPreferences settings = GetActivity().getSharedPreferences(prefFile, android.content.Context.MODE_PRIVATE);
        if( settings != null )
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            editor.commit();
        }
    }
}
