// Stand-in for the Vitamio library's io.vov.vitamio.utils.Log (not the real library): only the
// e(tag, args...) form LookSdStatus calls, written to android.util.Log.e.
package io.vov.vitamio.utils;

public class Log {

    private Log() {
    }

    /** Logs the args joined (no separator, null as "null") under tag at error level. */
    public static void e(String tag, Object... args) {
        StringBuilder msg = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                msg.append(arg);
            }
        }
        android.util.Log.e(tag, msg.toString());
    }
}
