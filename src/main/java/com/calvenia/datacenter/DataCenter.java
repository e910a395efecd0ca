package com.calvenia.datacenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry of the data layer. The app adds its modules here at start (VPNProvider); they are kept in
 * the order they were added.
 */
public class DataCenter {

    public static volatile DataCenter instance;

    public final List<Object> modules = Collections.synchronizedList(new ArrayList<>());

    public static DataCenter getInstance() {
        if (instance == null) {
            synchronized (DataCenter.class) {
                if (instance == null) {
                    instance = new DataCenter();
                }
            }
        }
        return instance;
    }

    public void addModules(List<?> list) {
        if (list == null) {
            return;
        }
        for (Object module : list) {
            // A module added twice is kept once.
            if (module != null && !modules.contains(module)) {
                modules.add(module);
            }
        }
    }
}
