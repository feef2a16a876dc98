/*
 * Checks OshiLibcFunctionsStub.findOrThrow against the platform libc. A wrapping lookup hides
 * chosen symbols to mimic a libc that lacks them.
 */
package com.privatro.libpatcher.transformer.oshi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.foreign.Linker;
import java.lang.foreign.SymbolLookup;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class OshiLibcFunctionsStubTest {
    private static final SymbolLookup LIBC = Linker.nativeLinker().defaultLookup();

    /** A libc that lacks the given symbols. */
    private static SymbolLookup without(String... names) {
        Set<String> absent = Set.of(names);
        // Hidden names yield empty; every other name goes to the real libc.
        return name -> absent.contains(name) ? Optional.empty() : LIBC.find(name);
    }

    @Test
    void presentSymbolWinsOverItsFallback() {
        assertEquals(LIBC.findOrThrow("utmpxname"), OshiLibcFunctionsStub.findOrThrow(LIBC, "utmpxname"));
    }

    @Test
    void absentSymbolGetsFirstPresentFallback() {
        // Per these cases, utmpxname falls back to getpid and getutxent to getlogin. When getlogin
        // is also hidden, getutxent falls back to dlerror.
        assertEquals(LIBC.findOrThrow("getpid"),
                OshiLibcFunctionsStub.findOrThrow(without("utmpxname"), "utmpxname"));
        assertEquals(LIBC.findOrThrow("getlogin"),
                OshiLibcFunctionsStub.findOrThrow(without("getutxent"), "getutxent"));
        assertEquals(LIBC.findOrThrow("dlerror"),
                OshiLibcFunctionsStub.findOrThrow(without("getutxent", "getlogin"), "getutxent"));
    }

    @Test
    void absentSymbolWithoutFallbackThrows() {
        // Hiding getpid makes the call throw NoSuchElementException, so no fallback is found for
        // it.
        assertThrows(NoSuchElementException.class,
                () -> OshiLibcFunctionsStub.findOrThrow(without("getpid"), "getpid"));
    }
}
