package com.privatro.libpatcher;

import com.privatro.libpatcher.transformer.BaseTransformer;
import com.privatro.libpatcher.transformer.oshi.LinuxLibcFunctionsTransformer;
import com.privatro.libpatcher.transformer.oshi.LinuxOperatingSystemFFMTransformer;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

/**
 * Java agent that applies every transformer to its target class as that class loads.
 */
public class LibPatcher implements ClassFileTransformer {
    /** Keyed by the internal (slash-separated) name of each transformer's target class. */
    private final Map<String, BaseTransformer> transformers = Stream.of(
                    new LinuxLibcFunctionsTransformer(), new LinuxOperatingSystemFFMTransformer())
            .collect(Collectors.toMap(t -> t.getTargetClassName().replace('.', '/'), t -> t));

    public static void premain(String args, Instrumentation inst) {
        inst.addTransformer(new LibPatcher());
    }

    /** Returns the patched bytes of a target class, or null to leave a class unchanged. */
    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        BaseTransformer transformer = transformers.get(className);
        if (transformer == null) return null;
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
}
