package com.zalvono.moments;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sun.misc.Unsafe;

/**
 * The device's part of Fresco's native memory: on a device NativeMemoryChunk's methods live in
 * Fresco's own native library (shipped for Android, not loadable on the JVM host), so under
 * Robolectric they are served with the JVM's off-heap memory. Tests that make Fresco fetch
 * images use it with @Config(shadows = ShadowNativeMemoryChunk.class, instrumentedPackages =
 * "com.facebook.imagepipeline.memory").
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final Unsafe UNSAFE;

    static {
        try {
            // Read by reflection because Unsafe.getUnsafe() refuses callers outside the boot class
            // path.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** No native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long nativeAllocate(int size) {
        // A size of 0 still allocates 1 byte, because allocateMemory(0) returns address 0.
        return UNSAFE.allocateMemory(Math.max(size, 1));
    }

    @Implementation
    protected static void nativeFree(long address) {
        // Each address from nativeAllocate must be freed exactly once.
        UNSAFE.freeMemory(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        // Offset is added to the array's base offset. Nothing checks bounds, so offset + count
        // must fit in the array.
        UNSAFE.copyMemory(null, address, array, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        UNSAFE.copyMemory(array, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, address, count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        // Unsafe takes the source first, the reverse of this method's parameters.
        UNSAFE.copyMemory(source, destination, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return UNSAFE.getByte(address);
    }
}
