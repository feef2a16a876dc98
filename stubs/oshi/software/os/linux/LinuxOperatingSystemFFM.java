package oshi.software.os.linux;

/**
 * Stand-in for OSHI's LinuxOperatingSystemFFM (oshi-core-ffm): decides in its static initializer
 * whether udev is used.
 */
public class LinuxOperatingSystemFFM {
    public static final boolean HAS_UDEV = isAvailable();

    private static boolean isAvailable() {
        return Boolean.parseBoolean(System.getProperty("oshi.os.linux.allowudev", "true"));
    }
}
