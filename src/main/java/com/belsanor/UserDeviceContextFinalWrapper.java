/*
 * Reads every static field declared by TelephonyManager and Build through reflection and caches
 * them by field name, with Integer values in one map and String values in another, so callers can
 * look up a constant by name and get 0 or null when it is absent. A single instance is built
 * lazily by getInstance, and its constructor fills both maps once.
 */
package com.belsanor;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.belsanor.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

public class UserDeviceContextFinalWrapper {
    static UserDeviceContextFinalWrapper me;

    /**
     * Integer-valued static fields keyed by name, read by get.
     */
    HashMap hash = new HashMap();

    /**
     * String-valued static fields keyed by name, read by getString.
     */
    HashMap stringHash = new HashMap();

    private UserDeviceContextFinalWrapper() {
        loadFields(TelephonyManager.class);
        loadFields(Build.class);
    }

    /**
     * An exception other than the three caught per field ends the scan of this class; fields read
     * before it stay in the maps. Instance fields and null values are skipped.
     */
    private void loadFields(Class cls) {
        try {
            Field[] fields = cls.getDeclaredFields();

            for (Field f : fields) {
                if (f != null) {
                    f.setAccessible(true);
                    try {
                        String key = f.getName();
                        Object obj = f.get(null);

                        // For a static field holding null, the toString call here throws the
                        // NullPointerException caught below, so that field reaches neither map.
                        LogUtil.info(UserDeviceContextFinalWrapper.class, "", ">>>>>>>>>>>>>>>>>>>>> "
                                + f.getName() + "\t" + f.get(null).toString());
                        // Values of other types, such as long or boolean fields, are dropped.
                        if (obj instanceof Integer) {
                            hash.put(key, obj);
                        } else if (obj instanceof String) {
                            stringHash.put(key, obj);
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        // an instance field, or a static field holding null
                    }

                }
            }

        } catch (Exception e) {
            LogUtil.info(UserDeviceContextFinalWrapper.class, "init", e.toString());
        }
    }

    public int get(String fieldName) {
        Integer ret = (Integer) hash.get(fieldName);
        // An unknown name or a non-Integer field yields 0 rather than an exception.
        if (ret == null)
            return 0;
        else
            return ret.intValue();
    }

    public String getString(String fieldName) {
        return (String) (stringHash.get(fieldName));
    }

    public static UserDeviceContextFinalWrapper getInstance() {
        // The first call builds the instance; later calls return it with the same maps.
        if (me == null)
            me = new UserDeviceContextFinalWrapper();
        return me;
    }
}
