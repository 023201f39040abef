/*
 * Builds a reflective toString for subclasses. It lists the declared fields of the runtime class's
 * immediate superclass, then those of the runtime class, as {name:value} pairs read from this
 * instance. Fields of deeper ancestors are left out.
 */
package com.evbeto.appupgrade.sdk.utils;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ToStringClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private String getCurrentClass(Class<?> curClass) {
        StringBuffer buf = new StringBuffer();

        try {
            Field[] fields = curClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                // Reading private fields needs this; otherwise the reads throw and the catch ends
                // this class's listing.
                field.setAccessible(true);
                buf.append("{");
                buf.append(field.getName());
                buf.append(":");
                // A field typed as the scanned class prints a placeholder instead of its value,
                // which avoids recursing into its toString.
                if (field.getType() == curClass) {
                    buf.append("ignore add myself");
                } else if (field.getType() == int.class) {
                    buf.append(field.getInt(this));
                } else if (field.getType() == long.class) {
                    buf.append(field.getLong(this));
                } else if (field.getType() == boolean.class) {
                    buf.append(field.getBoolean(this));
                } else if (field.getType() == char.class) {
                    buf.append(field.getChar(this));
                } else if (field.getType() == double.class) {
                    buf.append(field.getDouble(this));
                } else if (field.getType() == float.class) {
                    buf.append(field.getFloat(this));
                } else {
                    buf.append(field.get(this));
                }
                buf.append("}");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    @Override
    public String toString() {
        Class<?> curClass = getClass();
        // For a direct subclass this is ToStringClass, so the output starts with
        // {serialVersionUID:1}.
        Class<?> superClass = getClass().getSuperclass();

        return getCurrentClass(superClass) + getCurrentClass(curClass);
    }
}
