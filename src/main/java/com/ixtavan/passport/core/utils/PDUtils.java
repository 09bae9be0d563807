/*
 * Input checks for phone and password, plus a reflective copy of public fields.
 */
package com.ixtavan.passport.core.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.regex.Pattern;

public class PDUtils {

    // 大陆手机号：1开头的11位数字
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    private static final int PWD_MIN_LENGTH = 8;
    private static final int PWD_MAX_LENGTH = 20;

    public static boolean checkPhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * 密码长度8-20位
     */
    public static boolean checkPwdCompliance(String pwd) {
        // Length counts UTF-16 chars, 8 to 20 inclusive; the content itself is not checked.
        return pwd != null && pwd.length() >= PWD_MIN_LENGTH && pwd.length() <= PWD_MAX_LENGTH;
    }

    /**
     * 将src中不为null的public字段复制到dest
     */
    public static void copyProperty(Object dest, Object src) throws Exception {
        // getFields covers inherited public fields too. dest needs a public field of each such
        // name, or getField throws NoSuchFieldException.
        for (Field field : src.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
            Object value = field.get(src);
            // Primitive fields box to non-null values, so an int 0 in src still overwrites dest.
            // Object references are shared, not cloned.
            if (value != null) {
                dest.getClass().getField(field.getName()).set(dest, value);
            }
        }
    }
}
