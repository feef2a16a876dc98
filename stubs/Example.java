import oshi.ffm.platform.linux.LinuxLibcFunctions;
import oshi.software.os.linux.LinuxOperatingSystemFFM;

/**
 * Stand-in for a host program that uses OSHI: loads the two stand-in classes and prints what
 * they bound.
 */
public class Example {
    public static void main(String[] args) {
        System.out.println("udev: " + LinuxOperatingSystemFFM.HAS_UDEV);
        System.out.println("utmpxname: " + LinuxLibcFunctions.UTMPXNAME);
        System.out.println("getutxent: " + LinuxLibcFunctions.GETUTXENT);
    }
}
