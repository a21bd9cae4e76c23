package com.lorbetec.order;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.Iterator;

/** Fills a bean's fields from the keys of a JSON object by reflection (field name = key). */
public class JsonHelper {

    /**
     * Keys without a field of that name (e.g. statuslist, gdlist) and null values are skipped.
     * A value that does not fit a numeric field throws ParseException; bad JSON throws JSONException.
     */
    public static void toJavaBean(Object bean, String json) throws ParseException, JSONException {
        JSONObject obj = new JSONObject(json);
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Field field;
            try {
                field = bean.getClass().getDeclaredField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (obj.isNull(key) || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            String value = obj.getString(key);
            Class<?> type = field.getType();
            field.setAccessible(true);
            try {
                if (type == String.class) {
                    field.set(bean, value);
                } else if (type == int.class || type == Integer.class) {
                    field.set(bean, Integer.parseInt(value.trim()));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, Long.parseLong(value.trim()));
                } else if (type == float.class || type == Float.class) {
                    field.set(bean, Float.parseFloat(value.trim()));
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, Double.parseDouble(value.trim()));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, "true".equalsIgnoreCase(value) || "1".equals(value));
                }
            } catch (NumberFormatException e) {
                throw new ParseException(key + "=" + value, 0);
            } catch (IllegalAccessException e) {
                throw new ParseException(key + ": " + e.getMessage(), 0);
            }
        }
    }
}
