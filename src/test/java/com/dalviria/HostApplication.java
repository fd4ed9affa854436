package com.dalviria;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as the host starts it for each test (robolectric.properties): the real onCreate, after
 * clearing what the app keeps in static fields, which would outlive one test in the same JVM.
 */
public class HostApplication extends DalviRiaApplication {
    @Override
    public void onCreate() {
        try {
            // the previous test's debounced suggestion lookups (400 ms) end before its state goes
            Thread.sleep(600);
            resetStatics();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Clears what the app keeps in static fields, which outlive one test in the same JVM. */
    static void resetStatics() throws Exception {
        String[] classes = {"com.dalviria.DalviRiaApplication", "com.dalviria.utils.BusQueryUtils",
                "com.dalviria.utils.NavigationUtils", "com.dalviria.utils.PreferenceHelper",
                "com.dalviria.base.BackgroundThread", "com.dalviria.base.ThreadUtils"};
        for (String name : classes) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || f.getType().isPrimitive()) continue;
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof java.util.Collection) ((java.util.Collection<?>) v).clear();
                else if (v instanceof java.util.Map) ((java.util.Map<?, ?>) v).clear();
                else if (!Modifier.isFinal(m) && !(v instanceof String)) f.set(null, null);
            }
        }
        com.dalviria.utils.CityUtils.sCityList.clear();
    }

}
