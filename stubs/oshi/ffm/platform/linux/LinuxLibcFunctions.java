package oshi.ffm.platform.linux;

import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;

/**
 * Stand-in for OSHI's LinuxLibcFunctions (oshi-core-ffm): binds a few utmpx symbols of libc in
 * its static initializer, as OSHI does.
 */
public final class LinuxLibcFunctions {
    private static final SymbolLookup LIBC = Linker.nativeLinker().defaultLookup();

    public static final MemorySegment UTMPXNAME = LIBC.findOrThrow("utmpxname");
    public static final MemorySegment GETUTXENT = LIBC.findOrThrow("getutxent");

    private LinuxLibcFunctions() {}
}
