/*
 * Toggles and queries the enabled state of one of this app's own components through
 * PackageManager, naming the component by its class. A null context or class turns each toggle
 * into a no-op and makes the query return false. The overloads without flags pass DONT_KILL_APP,
 * and setComponentEnabled picks enable or disable from a boolean.
 */
package com.mivavan.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentUtil {

    public static void disableComponent(Context context, Class<?> classes) {
        disableComponent(context, classes, PackageManager.DONT_KILL_APP);
    }

    public static void disableComponent(Context context, Class<?> classes, int flags) {
        if (context == null || classes == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, classes);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, flags);
    }

    public static void enableComponent(Context context, Class<?> classes) {
        enableComponent(context, classes, PackageManager.DONT_KILL_APP);
    }

    public static void enableComponent(Context context, Class<?> classes, int flags) {
        if (context == null || classes == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, classes);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, flags);
    }

    public static boolean isComponentEnabled(Context context, Class<?> classes) {
        if (context == null || classes == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, classes);
        // Only an explicit DISABLED reads as off; ENABLED and DEFAULT, the manifest-declared
        // state, both return true.
        return pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Routes to the overloads without flags, so this toggle always uses DONT_KILL_APP.
     */
    public static void setComponentEnabled(Context context, Class<?> classes, boolean enable) {
        if (enable) {
            enableComponent(context, classes);
        } else {
            disableComponent(context, classes);
        }
    }

}
