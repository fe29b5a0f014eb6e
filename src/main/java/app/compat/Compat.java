/*
 * Exposes the Android SDK level as a nullable Integer, computed once when the nested holder class
 * is first initialized. Because it reads Build through reflection, it still loads where that class
 * is absent, and then yields null.
 */
package app.compat;

import app.platform.Base;

public final class Compat extends Base {

    public static final class SdkInt {

        /** Build.VERSION.SDK_INT read reflectively; null when unavailable or not positive. */
        public static final Integer sdkInt;

        static {
            Object obj;
            Integer num;
            try {
                obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            } catch (Throwable unused) {
                obj = null;
            }
            Integer num2 = obj instanceof Integer ? (Integer) obj : null;
            // Readings of zero or below count as unknown, so a reading of 0 gives null.
            if (num2 == null || num2.intValue() <= 0) {
                num = null;
            } else {
                num = num2;
            }
            sdkInt = num;
        }
    }
}
