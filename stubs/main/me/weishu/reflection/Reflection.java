/*
 * Stand-in for the Reflection library (me.weishu.reflection), which no registry here serves.
 * This host has no hidden-API restriction to lift, so unseal does nothing and reports success (0).
 */
package me.weishu.reflection;

import android.content.Context;

public class Reflection {

    public static int unseal(Context context) {
        return 0;
    }
}
