package com.privatro.libpatcher.transformer.oshi;

import com.privatro.libpatcher.transformer.BaseTransformer;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

/**
 * Stubs out missing function symbols in {@code LinuxLibcFunctions}.
 *
 * <p>Every {@code findOrThrow} call in the static initializer is redirected to
 * {@link OshiLibcFunctionsStub#findOrThrow}, which falls back to a substitute symbol
 * (e.g. getpid for utmpxname) when the requested one is absent instead of throwing.
 */
public class LinuxLibcFunctionsTransformer implements BaseTransformer {
    @Override
    public String getTargetClassName() { return "oshi.ffm.platform.linux.LinuxLibcFunctions"; }

    @Override
    public void transform(CtClass clazz) throws Throwable {
        CtConstructor clinit = clazz.getClassInitializer();
        // Classes without a static initializer have no lookups to patch and are left unchanged.
        if (clinit == null) return;

        clinit.instrument(new ExprEditor() {
            @Override
            public void edit(MethodCall m) throws CannotCompileException {
                // Matches on the method name alone, so a findOrThrow call on any owner class is
                // redirected.
                if (m.getMethodName().equals("findOrThrow")) {
                    // $0 is the call's receiver and $1 the symbol name; the stub returns Object,
                    // so the cast restores the MemorySegment type the call site expects.
                    m.replace("{ $_ = (java.lang.foreign.MemorySegment) "
                            + "com.privatro.libpatcher.transformer.oshi.OshiLibcFunctionsStub"
                            + ".findOrThrow($0, $1); }");
                }
            }
        });
    }
}
