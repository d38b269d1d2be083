// Stand-in for the emulator-detection library (outside SDK, not shipped with this project).
// It reports a real device.
package com.snail.antifake.jni;

public class EmulatorDetectUtil {

    public static boolean isEmulator() {
        return false;
    }
}
