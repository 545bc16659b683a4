package com.brarofen.trafficengine.registry;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public class ModItemTags {
    public static final class_6862<class_1792> WRENCHES = class_6862.method_40092(class_7924.field_41197, class_2960.method_60654("c:tools/wrench"));

    /**
     * Has no body; calling it only loads the class, which creates WRENCHES.
     */
    public static void init() {
    }
}
