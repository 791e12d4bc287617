package com.caldalin.gameapp.platform;

/**
 * Argument passing of the JNI entries that take no arguments: the engine sets the parameters,
 * calls the entry, then reads its results. Indices are 1-based.
 */
public class JniUtils {
    private static Object[] params = new Object[0];
    private static final Object[] rets = new Object[2];

    public static void setParams(Object... values) {
        params = values;
    }

    public static Object getRet(int i) {
        return rets[i - 1];
    }

    public static byte[] getParamOfBytes(int i) {
        return (byte[]) params[i - 1];
    }

    public static String getParamOfString(int i) {
        return (String) params[i - 1];
    }

    public static int getParamOfInt(int i) {
        return ((Number) params[i - 1]).intValue();
    }

    public static float getParamOfFloat(int i) {
        return ((Number) params[i - 1]).floatValue();
    }

    public static boolean getParamOfBoolean(int i) {
        return (Boolean) params[i - 1];
    }

    public static void setRetOfInt(int i, int value) {
        rets[i - 1] = value;
    }

    public static void setRetOfString(int i, String value) {
        rets[i - 1] = value;
    }

    public static void setRetOfBoolean(int i, boolean value) {
        rets[i - 1] = value;
    }
}
