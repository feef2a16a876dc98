/*
 * Checks the agent without installing it. Each test reads a class file from the test classpath and
 * hands its bytes to LibPatcher.transform as the JVM would. Any bytes that come back are defined
 * in a throwaway loader, so reading a static field runs the patched initializer.
 */
package com.privatro.libpatcher;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.foreign.Linker;
import java.lang.foreign.SymbolLookup;

import org.junit.jupiter.api.Test;

class LibPatcherTest {
    private static final ClassLoader LOADER = LibPatcherTest.class.getClassLoader();

    /** Hands a class's bytes to the agent as the JVM does when the class loads. */
    private static byte[] patch(String internalName, byte[] bytes) {
        // Both nulls are fine because transform reads only the loader, the name and the bytes.
        return new LibPatcher().transform(LOADER, internalName, null, null, bytes);
    }

    private static byte[] patch(String internalName) throws Exception {
        try (InputStream in = LOADER.getResourceAsStream(internalName + ".class")) {
            return patch(internalName, in.readAllBytes());
        }
    }

    /** Defines the bytes in a fresh loader; reading a static field then initializes the class. */
    private static Class<?> define(byte[] bytes) {
        return new ClassLoader(LOADER) {
            // Each call makes a new loader, so the same class name can be defined again in every
            // test. The null name makes defineClass take the name from the bytes.
            Class<?> define() { return defineClass(null, bytes, 0, bytes.length); }
        }.define();
    }

    @Test
    void udevIsForcedOff() throws Exception {
        // With the property cleared, the unpatched initializer would fall back to true, so false
        // can only come from the patch.
        System.clearProperty("oshi.os.linux.allowudev");
        assertFalse(define(patch("oshi/software/os/linux/LinuxOperatingSystemFFM"))
                .getField("HAS_UDEV").getBoolean(null));
    }

    @Test
    void libcLookupsGoThroughTheStub() throws Exception {
        byte[] patched = patch("oshi/ffm/platform/linux/LinuxLibcFunctions");
        // ISO-8859-1 maps each byte to one char, so the stub's internal name shows up if the
        // constant pool refers to it.
        assertTrue(new String(patched, ISO_8859_1)
                .contains("com/privatro/libpatcher/transformer/oshi/OshiLibcFunctionsStub"));
        Class<?> functions = define(patched);
        SymbolLookup libc = Linker.nativeLinker().defaultLookup();
        assertEquals(libc.findOrThrow("utmpxname"), functions.getField("UTMPXNAME").get(null));
        assertEquals(libc.findOrThrow("getutxent"), functions.getField("GETUTXENT").get(null));
    }

    @Test
    void otherAndUnreadableClassesAreLeftUnchanged() throws Exception {
        // Example has no transformer, so null comes back. Three bytes are no class file, so
        // makeClass fails, and the caught error also yields null.
        assertNull(patch("Example"));
        assertNull(patch("oshi/software/os/linux/LinuxOperatingSystemFFM", new byte[] {1, 2, 3}));
    }
}
