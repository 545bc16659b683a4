/*
 * Reports the platform target as a fixed string, so every call returns "neoforge".
 */
package architectury_inject_TrafficEngine1211_common_f3aff7b8f72540f5872aed693d05a8f1_e485e45efb99ad71c51374bc4936189f9fe58bb94d5de79fc63b6edc8b1d0795trafficenginecommon1211251devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
