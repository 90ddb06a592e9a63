package com.hpplay.sdk.sink.upgrade.support;

import java.lang.reflect.Field;

/**
 * Reflection helpers for classes and fields that a host app or an older SDK build may or may not hold.
 * Field types are named as Field.getType().toString() gives them: "int", "long", "boolean",
 * "class java.lang.String", "class a.b.Outer$Inner".
 */
public class ApiSupport {
    public static final String TYPE_STRING = "class java.lang.String";

    public static boolean findClassByName(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * @param target a Class, or an object whose class is searched
     * @return whether the class (or a superclass) has a public field of that name and type
     */
    public static boolean findFiledByName(Object target, String fieldName, String type) {
        if (target == null) {
            return false;
        }
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            Field field = cls.getField(fieldName);
            return type == null || type.equals(field.getType().toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * @return the text of the named static field, or null when the class or a field of that type is missing
     */
    public static String getValueByName(String className, String fieldName, String type) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            if (type != null && !type.equals(field.getType().toString())) {
                return null;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            return value == null ? null : String.valueOf(value);
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getFieldsLengthFrom(String className) {
        try {
            return Class.forName(className).getDeclaredFields().length;
        } catch (Throwable e) {
            return 0;
        }
    }
}
