package com.pelritra.shangfutong.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地缓存：每个文件名对应一个 SharedPreferences 文件。
 * 字符串按原文保存，其他对象（须可序列化）序列化后以 Base64 保存。
 */
public class ObjectCache {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * 保存一个值
     */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        if (value == null || value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(value);
                oos.close();
                editor.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        editor.apply();
    }

    /**
     * 读取字符串，没有时返回 ""
     */
    public static String get(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    /**
     * 读取对象，没有或无法读取时返回 null
     */
    public static Object getObject(Context context, String file, String key) {
        String text = prefs(context, file).getString(key, null);
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取 long 值，没有时返回 0
     */
    public static long getLong(Context context, String file, String key) {
        Object value = getObject(context, file, key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /**
     * 清空一个文件
     */
    public static void clear(Context context, String file) {
        prefs(context, file).edit().clear().apply();
    }
}
