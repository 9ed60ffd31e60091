/*
 * Makes deep copies by writing an object through Java serialization and reading it back, so the
 * copy shares no mutable state with the source.
 */
package com.renledex.xiangshui.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BeanUtil {
    /** a deep copy of a Serializable bean (through serialization); null for null */
    @SuppressWarnings("unchecked")
    public static <T> T cloneTo(T src) {
        if (src == null) return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(src);
            // The stream is closed before the bytes are read, so everything buffered is flushed
            // into bos.
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (T) ois.readObject();
        } catch (Exception e) {
            // Every object reachable from src must be Serializable. Otherwise writeObject throws,
            // and the error surfaces here as an unchecked exception with the class name.
            throw new IllegalArgumentException("cannot clone " + src.getClass().getName(), e);
        }
    }
}
