/*
 * Sets a shared static flag that stays false until checkSimulator runs. It compares the Build
 * fingerprint, model, manufacturer, hardware, product, brand and device against names that
 * emulator images use. A single match is enough.
 */
package com.sdk.inner.utils;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a phone by the build properties the emulator images carry.
 */
public class SimulatorUtils {

    public static boolean isEmulator = false;

    public static void checkSimulator(Context context) {
        // Brand and device must both start with "generic" to count, unlike the single-property
        // checks before them.
        isEmulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
