/*
 * Stand-in for Cloud Firestore's class mapper (not served by the registry): turns the app's objects
 * into stored values and back. Stored values are null, Boolean, Long (every whole number), Double
 * (every fraction), String, List and Map<String, Object>; an enum is stored as its name and any other
 * object as a Map of its properties: public non-static getX()/isX() getters and public fields.
 * Reading sets each key through a setX setter, or else a field of that name, converting the stored
 * value to the declared type (generic element types included); keys without a property are ignored.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CustomClassMapper {

    private CustomClassMapper() {
    }

    /** The fields of a document written with set(): a Map, or an object whose properties become fields. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> serializeDocument(Object data) {
        Object value = serialize(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map or a suitable POJO object, but it was "
                    + (data == null ? "null" : "of type " + data.getClass().getName()));
        }
        return (Map<String, Object>) value;
    }

    static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Short and Byte are taken as longs here; the Firestore mapper throws for them and accepts
        // only int, long, float and double.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        // A Character becomes a one-letter String here, while the Firestore mapper throws and asks
        // for Strings.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(serialize(element));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        // Anything else goes through the bean path here, including Date, Timestamp, GeoPoint and
        // DocumentReference, which Firestore stores as values of their own.
        return serializeBean(value);
    }

    private static Map<String, Object> serializeBean(Object bean) {
        Class<?> type = bean.getClass();
        Map<String, Object> map = new HashMap<>();
        try {
            // Getter and field names are used as they stand here: annotations such as @Exclude and
            // @PropertyName, which Firestore honours, change nothing.
            for (Method method : type.getMethods()) {
                String property = getterProperty(method);
                if (property != null) {
                    method.setAccessible(true);
                    map.put(property, serialize(method.invoke(bean)));
                }
            }
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    map.put(field.getName(), serialize(field.get(bean)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + type.getName(), e);
        }
        if (map.isEmpty()) {
            throw new IllegalArgumentException("No properties to serialize found on class " + type.getName());
        }
        return map;
    }

    /** "walk_warmUp" for getWalk_warmUp(), "checked" for isChecked(); null for anything but a getter. */
    private static String getterProperty(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
            return null;
        }
        if (name.startsWith("get") && name.length() > 3) {
            return propertyName(name.substring(3));
        }
        Class<?> returnType = method.getReturnType();
        if (name.startsWith("is") && name.length() > 2 && (returnType == boolean.class || returnType == Boolean.class)) {
            return propertyName(name.substring(2));
        }
        return null;
    }

    /** Lower-cases the leading capitals: "Walk_warmUp" becomes "walk_warmUp", "URL" becomes "url". */
    private static String propertyName(String name) {
        int upper = 0;
        while (upper < name.length() && Character.isUpperCase(name.charAt(upper))) {
            upper++;
        }
        return name.substring(0, upper).toLowerCase() + name.substring(upper);
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        return (T) deserialize(value, type);
    }

    private static Object deserialize(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (Object element : (List<?>) expect(value, List.class, type)) {
                    list.add(deserialize(element, arguments[0]));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new HashMap<>();
                // The key type argument is not checked here, while the Firestore mapper rejects a
                // Map whose key type is not String.
                for (Map.Entry<String, Object> entry : asMap(value, type).entrySet()) {
                    map.put(entry.getKey(), deserialize(entry.getValue(), arguments[1]));
                }
                return map;
            }
            return deserialize(value, raw);
        }
        if (type instanceof WildcardType) {
            return deserialize(value, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return deserialize(value, ((TypeVariable<?>) type).getBounds()[0]);
        }
        if (!(type instanceof Class)) {
            throw new RuntimeException("Unsupported type " + type);
        }
        Class<?> target = (Class<?>) type;
        if (target == Object.class) {
            return serialize(value);
        }
        if (target == String.class) {
            return expect(value, String.class, type);
        }
        if (target == Boolean.class || target == boolean.class) {
            return expect(value, Boolean.class, type);
        }
        if (target == Long.class || target == long.class) {
            return ((Number) expect(value, Number.class, type)).longValue();
        }
        if (target == Integer.class || target == int.class) {
            // intValue() wraps values outside the int range here, so a stored 3000000000 becomes
            // -1294967296; the Firestore mapper throws for values outside the 32-bit range.
            return ((Number) expect(value, Number.class, type)).intValue();
        }
        if (target == Double.class || target == double.class) {
            return ((Number) expect(value, Number.class, type)).doubleValue();
        }
        if (target == Float.class || target == float.class) {
            return ((Number) expect(value, Number.class, type)).floatValue();
        }
        if (target.isEnum()) {
            return enumValue(target, (String) expect(value, String.class, type));
        }
        if (Collection.class.isAssignableFrom(target)) {
            return serialize(expect(value, List.class, type));
        }
        if (Map.class.isAssignableFrom(target)) {
            return serialize(asMap(value, type));
        }
        if (target.isArray()) {
            throw new RuntimeException("Converting to Arrays is not supported, please use Lists instead");
        }
        return deserializeBean(asMap(value, type), target);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    private static Object deserializeBean(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Method setter = findSetter(type, entry.getKey());
                if (setter != null) {
                    Object value = deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.setAccessible(true);
                        setter.invoke(bean, value);
                    }
                    continue;
                }
                // A key with neither a setter nor a field is skipped silently here, while the
                // Firestore mapper logs a warning for it, or throws on a class marked
                // @ThrowOnExtraProperties.
                Field field = findField(type, entry.getKey());
                if (field != null) {
                    Object value = deserialize(entry.getValue(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, value);
                    }
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    private static Method findSetter(Class<?> type, String property) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers()) && !method.isBridge()
                        && propertyName(name.substring(3)).equals(property)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String property) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getName().equals(property) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Object expect(Object value, Class<?> expected, Type target) {
        if (!expected.isInstance(value)) {
            throw new RuntimeException("Could not deserialize object. Failed to convert a value of type "
                    + value.getClass().getName() + " to " + target);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value, Type target) {
        return (Map<String, Object>) expect(value, Map.class, target);
    }

    /**
     * A deep copy of the fields of a document, so that stored data and snapshots share no lists or
     * maps: serializing stored values copies them.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> map) {
        return (Map<String, Object>) serialize(map);
    }
}
