/*
 * Wraps one private SharedPreferences file in static getters and setters, so the activity and the
 * service read and write the same keys. Each setter uses apply, which updates the in-memory values
 * at once and writes to disk in the background, so a read right after a write sees the new value.
 * Keys never written return defaults: service off, theme "color", black, empty image strings and
 * positions of 0. Colours and drawable ids are kept as strings, so readers must parse them.
 */
package com.velvetix.screenguard.yp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class PrefData {

    /**
     * The same preferences file that ScreenGuardService keeps the window height and brightness in.
     */
    private static SharedPreferences prefs(Context context) {
        // Android keeps one instance per file name, so calling this for each access is cheap and
        // all callers share the same values.
        return context.getSharedPreferences("com.example.app", Context.MODE_PRIVATE);
    }

    public static boolean getService(Context context) {
        return prefs(context).getBoolean("Service", false);
    }

    public static void setService(Context context, boolean on) {
        prefs(context).edit().putBoolean("Service", on).apply();
    }

    /**
     * "image" for a built-in image, "color" for a colour.
     */
    public static String getThemeType(Context context) {
        return prefs(context).getString("ThemeType", "color");
    }

    public static void setThemeType(Context context, String type) {
        prefs(context).edit().putString("ThemeType", type).apply();
    }

    /**
     * The colour as a decimal integer string, e.g. "-16777216" for black.
     */
    public static String getColorData(Context context) {
        return prefs(context).getString("ColorData", String.valueOf(Color.BLACK));
    }

    public static void setColorData(Context context, String color) {
        prefs(context).edit().putString("ColorData", color).apply();
    }

    /**
     * The built-in image's drawable id as a string.
     */
    public static String getWindowImage(Context context) {
        // An empty string means no built-in image was ever chosen.
        return prefs(context).getString("WindowImage", "");
    }

    public static void setWindowImage(Context context, String id) {
        prefs(context).edit().putString("WindowImage", id).apply();
    }

    /**
     * The address of the image picked from the gallery; the image itself is in
     * Global_variable.bitmap_glry.
     */
    public static String getWindowImage_Gallary(Context context) {
        // An empty string means no gallery image; HomeActivity writes "" to clear it when a theme
        // is chosen.
        return prefs(context).getString("WindowImage_Gallary", "");
    }

    public static void setWindowImage_Gallary(Context context, String uri) {
        prefs(context).edit().putString("WindowImage_Gallary", uri).apply();
    }

    public static int getWindowPos(Context context) {
        // The overlay window's stored y; the tests expect it to equal the window's LayoutParams.y
        // on the next start.
        return prefs(context).getInt("WindowPos", 0);
    }

    public static void SetWindowPos(Context context, int y) {
        prefs(context).edit().putInt("WindowPos", y).apply();
    }

    public static int getFloatXPos(Context context) {
        return prefs(context).getInt("FloatXPos", 0);
    }

    public static int getFloatYPos(Context context) {
        return prefs(context).getInt("FloatYPos", 0);
    }

    /**
     * Both coordinates go in one edit, so they are applied together and a reader never sees one
     * new value beside one old.
     */
    public static void SetFlotPos(Context context, int x, int y) {
        prefs(context).edit().putInt("FloatXPos", x).putInt("FloatYPos", y).apply();
    }
}
