package com.privatro.libpatcher.transformer.oshi;

import com.privatro.libpatcher.transformer.BaseTransformer;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

/**
 * Prevents OSHI from entering Foreign-Function & Memory (FFM) mode at runtime.
 *
 * <p>By forcing every {@code isAvailable()} call in the static initializer of
 * {@code LinuxOperatingSystemFFM} to yield {@code false}, the FFM code path is not selected.
 */
public class LinuxOperatingSystemFFMTransformer implements BaseTransformer {
    @Override
    public String getTargetClassName() {
        return "oshi.software.os.linux.LinuxOperatingSystemFFM";
    }

    @Override
    public void transform(CtClass clazz) throws Throwable {
        CtConstructor clinit = clazz.getClassInitializer();
        // A class without a static initializer has no isAvailable check to override, so it is
        // returned untouched.
        if (clinit == null) return;
        // Replace every isAvailable() call in <clinit> with false.
        // If there is no match, ExprEditor.edit() is never called and the method is left untouched.
        clinit.instrument(new ExprEditor() {
            @Override
            public void edit(MethodCall m) throws CannotCompileException {
                // Matches by name only, so isAvailable calls on every owner class in the
                // initializer are forced false.
                if (m.getMethodName().equals("isAvailable")) {
                    m.replace("{ $_ = false; }");
                }
            }
        });
    }
}
