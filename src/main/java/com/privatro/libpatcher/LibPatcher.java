package com.privatro.libpatcher;

import com.privatro.libpatcher.transformer.BaseTransformer;
import com.privatro.libpatcher.transformer.oshi.LinuxLibcFunctionsTransformer;
import com.privatro.libpatcher.transformer.oshi.LinuxOperatingSystemFFMTransformer;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

/**
 * Java agent that applies every transformer to its target class as that class loads.
 */
public class LibPatcher implements ClassFileTransformer {
    private final List<BaseTransformer> transformers = List.of(
            new LinuxLibcFunctionsTransformer(), new LinuxOperatingSystemFFMTransformer());

    public static void premain(String args, Instrumentation inst) {
        inst.addTransformer(new LibPatcher());
    }

    /** Returns the patched bytes of a target class, or null to leave a class unchanged. */
    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        for (BaseTransformer transformer : transformers) {
            if (!transformer.getTargetClassName().replace('.', '/').equals(className)) continue;
            try {
                ClassPool pool = new ClassPool(true);
                if (loader != null) pool.appendClassPath(new LoaderClassPath(loader));
                CtClass clazz = pool.makeClass(new ByteArrayInputStream(classfileBuffer));
                transformer.transform(clazz);
                return clazz.toBytecode();
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
