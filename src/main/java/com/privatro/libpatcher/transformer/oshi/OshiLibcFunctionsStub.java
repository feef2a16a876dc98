package com.privatro.libpatcher.transformer.oshi;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * Runtime hook used by {@link LinuxLibcFunctionsTransformer} to substitute missing libc symbol
 * lookups in OSHI's FFM bindings.  The method {@link #findOrThrow} is called by patched bytecode
 * in {@code LinuxLibcFunctions} in place of its own {@code findOrThrow} calls.
 */
public final class OshiLibcFunctionsStub {
    private OshiLibcFunctionsStub() {}

    /**
     * Cached on first use; racing threads may each resolve it, which is harmless because they
     * obtain the same method.
     */
    private static volatile Method findMethod;

    /**
     * Filled only in the static initializer and only read afterwards; lists are tried in order.
     */
    private static final Map<String, List<String>> STUBS = new HashMap<>();
    static {
        STUBS.put("setutxent",  Arrays.asList("getpid"));
        STUBS.put("endutxent",  Arrays.asList("getpid"));
        STUBS.put("pututxline", Arrays.asList("getpid"));
        STUBS.put("utmpxname",  Arrays.asList("getpid"));
        // getutxent tries getlogin first and falls through to dlerror if that is also absent
        STUBS.put("getutxent",  Arrays.asList("getlogin", "dlerror"));
    }

    /**
     * The requested symbol always wins; fallbacks are tried only when it is absent, and names
     * without a STUBS entry throw at once.
     */
    public static Object findOrThrow(Object lookup, String name) throws NoSuchElementException {
        Optional<?> found = find(lookup, name);
        if (found.isPresent()) return found.get();
        List<String> stubs = STUBS.get(name);
        if (stubs != null) {
            for (String fallbackName : stubs) {
                Optional<?> segment = find(lookup, fallbackName);
                if (segment.isPresent()) return segment.get();
            }
        }
        throw new NoSuchElementException("Symbol not found: " + name);
    }

    private static Optional<?> find(Object lookup, String name) {
        try {
            Method m = findMethod;
            if (m == null) {
                // Resolved by reflection so this class holds no compile-time reference to
                // java.lang.foreign.
                m = Class.forName("java.lang.foreign.SymbolLookup").getMethod("find", String.class);
                findMethod = m;
            }
            return (Optional<?>) m.invoke(lookup, name);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
