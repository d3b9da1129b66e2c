/*
 * Static accessors over named SharedPreferences files, reached through the Cocos2dx activity
 * context. Each call looks the file up by name. Getters return null when the key is absent or
 * holds another type, and setters write with a synchronous commit. Strings are read and written
 * with MODE_MULTI_PROCESS while every other type uses MODE_PRIVATE. setString URL-decodes
 * non-empty values before storing them.
 */
package com.valtatec;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AndroidSharedPreferences {
    private static String TAG = "cocos2dx AndroidSharedPreferences ";
	
	// 获取当前Activity的Context
    public static Context GetActivity() {
        // Every method depends on this, so the Cocos2dx context must already be set before any
        // preference call.
        return (Cocos2dxActivity.getContext());
    }
	
    // 给外界调用的获取所有键值对的接口
    public static Map<String, ?> getAll(String strPrefName) {
        // MODE_PRIVATE is a static constant on Context, read here through the instance.
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);
        if(pref != null) {
            return (pref.getAll());
        }
        return null;
    }
    
    // 给外界调用的检查是否有指定key的接口
    public static boolean hasKey(String strPrefName, String key) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);
        if(pref != null) {
            return pref.contains(key);
        }
        return false;
    }

    // 给外界调用的获取String类型数据的接口
    public static String getString(String strPrefName, String key) {
        // Unlike the other accessors this uses MODE_MULTI_PROCESS, matching setString.
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_MULTI_PROCESS);
        if(pref != null) {
            // Checking contains first makes a missing key return null instead of the "" default.
            if (pref.contains(key)) {
                try {
                    // setString already URL-decodes before storing, so the value is returned as
                    // stored.
                    return pref.getString(key, "");
                } catch (ClassCastException e) {
                    Log.e(TAG, strPrefName + " failed to cast " + key + ": " + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }

    // 给外界调用的获取Integer类型数据的接口
    public static Integer getInteger(String strPrefName, String key) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);
        if(pref != null){
            if (pref.contains(key)) {
                try {
                    // Because the key was just confirmed present, the -1 default only shows up if
                    // the key disappears in between.
                    return pref.getInt(key, -1);
                } catch (ClassCastException e) {
                    Log.e(TAG, strPrefName+" failed to cast " + key + ": " + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }
    
    // 给外界调用的获取Long类型数据的接口
    public static Long getLong(String strPrefName, String key) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);
        if(pref != null) {
            if (pref.contains(key)) {
                try {
                    return pref.getLong(key, -1);
                } catch (ClassCastException e) {
                    Log.e(TAG, strPrefName+" failed to cast " + key + ": " + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }
    
    // 给外界调用的获取Boolean类型数据的接口
    public static Boolean getBoolean(String strPrefName, String key) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);

        if(pref != null) {
            if (pref.contains(key)) {
                try {
                    return pref.getBoolean(key, false);
                } catch (ClassCastException e) {
                    Log.e(TAG, strPrefName+" failed to cast " + key + ": " + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }
    
    // 给外界调用的获取Float类型数据的接口
    public static Float getFloat(String strPrefName, String key) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);

        if(pref != null) {
            if (pref.contains(key)) {
                try {
                    // NaN is the fallback, so it cannot be confused with a stored 0.0.
                    return pref.getFloat(key, Float.NaN);
                } catch (ClassCastException e) {
                    Log.e(TAG, strPrefName+" failed to cast " + key + ": " + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }
    
    // 给外界调用的设置String类型数据的接口
    public static void setString(String strPrefName, String key, String value) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_MULTI_PROCESS);
        if(pref != null) {
        	// Null and empty values skip decoding and are passed to putString unchanged.
        	if(value!=null && value.length()>0){
        		try {
    				// For example, "a%20b+c" is stored as "a b c", since URLDecoder turns both %20
    				// and + into spaces. If the charset were rejected, the raw value would be
    				// kept.
    				value=URLDecoder.decode(value,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        	}
            
			SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            // commit writes synchronously and blocks the caller until the file is saved; its
            // boolean result is ignored.
            editor.commit();
        }
    }

    // 给外界调用的设置Integer类型数据的接口
    public static void setInteger(String strPrefName, String key, Integer value) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);
        if(pref != null) {
            SharedPreferences.Editor editor = pref.edit();	
            // value is unboxed here, so a null Integer throws NullPointerException; the same holds
            // for the Long, Boolean and Double setters.
            editor.putInt(key,value);
            editor.commit();
        }
    }
    
    // 给外界调用的设置Long类型数据的接口
    public static void setLong(String strPrefName, String key, Long value) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);
        if(pref != null) {
            SharedPreferences.Editor editor = pref.edit();	
            editor.putLong(key, value);
            editor.commit();
        }
    }
    
    // 给外界调用的设置Boolean类型数据的接口
    public static void setBoolean(String strPrefName, String key, Boolean value) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);
        if(pref != null) {
            SharedPreferences.Editor editor = pref.edit();	
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    // 给外界调用的设置Float类型数据的接口
    public static void setFloat(String strPrefName, String key, Double value) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);
        if(pref != null) {
            SharedPreferences.Editor editor = pref.edit();	
            editor.putFloat(key, value.floatValue());
            editor.commit();
        }
    }

    // 给外界调用的删除指定key项的接口
    public static void removeKey(String strPrefName, String key) {
        SharedPreferences pref = GetActivity().getSharedPreferences(strPrefName, GetActivity().MODE_PRIVATE);
        if(pref != null) {
            SharedPreferences.Editor editor = pref.edit();	
            // Removing a key that does not exist still commits and changes nothing.
            editor.remove(key);
            editor.commit();
        }
    }
}
