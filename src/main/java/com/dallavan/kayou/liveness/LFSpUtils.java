package com.dallavan.kayou.liveness;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers storing liveness settings in the private "lf_sp_liveness" preferences file. With
 * a null context, every getter returns its default and every setter does nothing.
 */
public class LFSpUtils {

    public static final String LF_SP_LIVENESS = "lf_sp_liveness";

    /** 活体动作序列的key */
    public static final String LF_ACTION_SEQUENCE = "lf_action_sequence";
    /** 音频提示开关的key */
    public static final String LF_MUSIC_TIP_SWITCH = "lf_music_tips_switch";
    /** 是否使用proto buffer的key */
    public static final String LF_USE_PROTO_BUFFER = "lf_use_proto_buffer";
    /** 保存analysis文件的key */
    public static final String LF_SAVE_ANALYSIS = "lf_save_analysis";
    /** 使用随机序列的key*/
    public static final String LF_USE_RANDOM_SEQUENCE = "lf_use_random_sequence";
    /** 输出类型的key*/
    public static final String LF_OUTPUT_TYPE = "lf_output_type";
    /** 检测难度的key*/
    public static final String LF_DETECT_COMPLEXITY = "lf_detect_complexity";
    /** 使用后置摄像头的key */
    public static final String LF_USE_BACK_CAMERA = "lf_use_back_camera";

    /**
     * 保存提示音频开关状态
     *
     * @param context
     * @param state
     */
    public static void saveMusicTipSwitch(Context context, boolean state) {
        saveBoolean(getSharedPreferences(context), LF_MUSIC_TIP_SWITCH, state);
    }

    /**
     * 获取提示音频开关状态
     *
     * @param context
     * @return
     */
    public static boolean getMusicTipSwitch(Context context) {
        // Audio tips default to on.
        return getBoolean(getSharedPreferences(context), LF_MUSIC_TIP_SWITCH, true);
    }

    /**
     * 保存视频类型
     * @param context
     * @param type
     */
    public static void saveVideoType(Context context, int type) {
        // The same literal key is read by getVideoType, so both must change together.
        saveInt(getSharedPreferences(context), "lf_video_type", type);
    }

    /**
     * 获取视频类型
     * @param context
     * @return
     */
    public static int getVideoType(Context context) {
        // Returns 1 until a type is saved.
        return getInt(getSharedPreferences(context), "lf_video_type", 1);
    }

    /**
     * 保存使用哪个相机
     * @param context
     * @param state
     */
    public static void saveUseBackCamera(Context context, boolean state) {
        saveBoolean(getSharedPreferences(context), LF_USE_BACK_CAMERA, state);
    }

    /**
     * 获取使用哪个相机
     *
     * @param context
     * @return
     */
    public static boolean getUseBackCamera(Context context) {
        // Defaults to the back camera when nothing is saved.
        return getBoolean(getSharedPreferences(context), LF_USE_BACK_CAMERA, true);
    }

    /**
     * 保存使用随机序列开关状态
     *
     * @param context
     * @param state
     */
    public static void saveUseRandomSequence(Context context, boolean state) {
        saveBoolean(getSharedPreferences(context), LF_USE_RANDOM_SEQUENCE, state);
    }

    /**
     * 获取使用随机序列开关状态
     *
     * @param context
     * @return
     */
    public static boolean getUseRandomSequence(Context context) {
        // Random sequence defaults to off.
        return getBoolean(getSharedPreferences(context), LF_USE_RANDOM_SEQUENCE, false);
    }

    /**
     * 保存proto buffer开关状态
     *
     * @param context
     * @param state
     */
    public static void saveProtoBufferSwitch(Context context, boolean state) {
        saveBoolean(getSharedPreferences(context), LF_USE_PROTO_BUFFER, state);
    }

    /**
     * 获取proto buffer开关状态
     *
     * @param context
     * @return
     */
    public static boolean getProtoBufferSwitch(Context context) {
        // Proto buffer defaults to off.
        return getBoolean(getSharedPreferences(context), LF_USE_PROTO_BUFFER, false);
    }

    /**
     * 保存analysis开关状态
     *
     * @param context
     * @param state
     */
    public static void saveAnalysisSwitch(Context context, boolean state) {
        saveBoolean(getSharedPreferences(context), LF_SAVE_ANALYSIS, state);
    }

    /**
     * 获取analysis开关状态
     *
     * @param context
     * @return
     */
    public static boolean getAnalysisSwitch(Context context) {
        // Saving analysis defaults to on.
        return getBoolean(getSharedPreferences(context), LF_SAVE_ANALYSIS, true);
    }

    /**
     * 保存视频输出格式
     *
     * @param context
     * @param type
     */
    public static void saveOutputType(Context context, String type) {
        saveString(getSharedPreferences(context), LF_OUTPUT_TYPE, type);
    }

    /**
     * 获取视频输出格式
     * @param context
     * @return
     */
    public static String getOutputType(Context context, String defaultType) {
        // The caller supplies the fallback, so different callers may see different defaults.
        return getString(getSharedPreferences(context), LF_OUTPUT_TYPE, defaultType);
    }

    /**
     * 保存活体动作序列
     *
     * @param context
     * @param sequence
     */
    public static void saveActionSequence(Context context, String sequence) {
        saveString(getSharedPreferences(context), LF_ACTION_SEQUENCE, sequence);
    }

    /**
     * 获取活体动作序列
     * @param context
     */
    public static String getActionSequence(Context context) {
        // Returns an empty string when no sequence is saved.
        return getString(getSharedPreferences(context), LF_ACTION_SEQUENCE, "");
    }

    /**
     * 保存检测难度
     *
     * @param context
     * @param complexity
     */
    public static void saveComplexity(Context context, String complexity) {
        saveString(getSharedPreferences(context), LF_DETECT_COMPLEXITY, complexity);
    }

    /**
     * 获取检测难度
     * @param context
     * @param defaultComplexity
     */
    public static String getComplexity(Context context, String defaultComplexity) {
        return getString(getSharedPreferences(context), LF_DETECT_COMPLEXITY, defaultComplexity);
    }

    /**
     * 获取SharedPreferences
     *
     * @param context
     * @return
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        // A null result is treated by all helpers as "no storage" rather than an error.
        return context == null ? null : context.getSharedPreferences(LF_SP_LIVENESS, Context.MODE_PRIVATE);
    }

    /**
     * 保存boolean变量到配置文件
     *
     * @param spf
     * @param key
     * @param state
     */
    public static void saveBoolean(SharedPreferences spf, String key, boolean state) {
        if (null == spf) {
            return;
        }

        // commit() writes synchronously and blocks the calling thread until the write finishes.
        // Its success result is ignored.
        spf.edit().putBoolean(key, state).commit();
    }

    /**
     * 获取boolean变量
     *
     * @param spf
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getBoolean(SharedPreferences spf, String key, boolean defaultValue) {
        if (null == spf) {
            return defaultValue;
        }

        // Throws ClassCastException if the key was stored with a different type.
        return spf.getBoolean(key, defaultValue);
    }

    /**
     * 保存String变量到配置文件
     *
     * @param spf
     * @param key
     * @param state
     */
    public static void saveString(SharedPreferences spf, String key, String state) {
        if (null == spf) {
            return;
        }

        // Per SharedPreferences, putting null removes the key, so later reads return the caller's
        // default.
        spf.edit().putString(key, state).commit();
    }

    /**
     * 获取String变量
     *
     * @param spf
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getString(SharedPreferences spf, String key, String defaultValue) {
        if (null == spf) {
            return defaultValue;
        }

        return spf.getString(key, defaultValue);
    }

    /**
     * 保存Int变量到配置文件
     *
     * @param spf
     * @param key
     * @param value
     */
    public static void saveInt(SharedPreferences spf, String key, int value) {
        if (null == spf) {
            return;
        }

        spf.edit().putInt(key, value).commit();
    }

    /**
     * 获取Int变量
     *
     * @param spf
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getInt(SharedPreferences spf, String key, int defaultValue) {
        if (null == spf) {
            return defaultValue;
        }

        return spf.getInt(key, defaultValue);
    }
}
