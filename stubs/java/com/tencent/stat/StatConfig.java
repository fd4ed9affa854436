/* Stand-in for Tencent MTA (not served here): there is no online configuration, so no property is set. */
package com.tencent.stat;

public class StatConfig {
    public static String getCustomProperty(String key) {
        return null;
    }
}
