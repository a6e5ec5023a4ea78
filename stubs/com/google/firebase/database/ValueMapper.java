// Stand-in helper of the Firebase Realtime Database and Firestore stand-ins: objects <-> plain value trees.
package com.google.firebase.database;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Plain trees hold only String, Long, Double, Boolean, Map (String keys) and, for Firestore, List.
 * Objects are written through their public getters and public fields and read back through their
 * setters and public fields; a member marked with an annotation named {@code Exclude} (on the
 * accessor or on the field of that name) is skipped.
 */
public final class ValueMapper {

    private static final int MAX_DEPTH = 500;

    /** Realtime Database key order: keys that are 32-bit integers first (numerically), then strings. */
    public static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private ValueMapper() {
    }

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- object -> plain

    /**
     * Converts a value to a plain tree. With {@code database} true, lists become maps keyed "0", "1", ...,
     * null entries are dropped, maps are sorted by {@link #KEY_ORDER} and an empty map is null;
     * {@link ServerValue#TIMESTAMP} becomes the device time.
     */
    public static Object toPlain(Object value, boolean database) {
        return toPlain(value, database, 0);
    }

    private static Object toPlain(Object value, boolean database, int depth) {
        if (depth > MAX_DEPTH) throw new DatabaseException("Object nesting is too deep (cyclic reference?)");
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Every Number type is accepted and normalized, while the SDK's mapper throws for number
        // types other than int, long, float and double.
        if (value instanceof Number) return plainNumber((Number) value);
        // A char becomes a one-letter string here, while the SDK's mapper throws and asks for
        // Strings.
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (database && isTimestamp(in)) return System.currentTimeMillis();
            Map<String, Object> out = database ? new TreeMap<>(KEY_ORDER) : new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object v = toPlain(e.getValue(), database, depth + 1);
                // Keys of any type become strings through String.valueOf, while the SDK's mapper
                // throws for maps with non-string keys.
                if (v != null || !database) out.put(String.valueOf(e.getKey()), v);
            }
            return database && out.isEmpty() ? null : Collections.unmodifiableMap(out);
        }
        // Arrays are written like lists here, while the SDK's mapper refuses to serialize arrays
        // and asks for Lists.
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
            }
            if (!database) {
                List<Object> out = new ArrayList<>();
                for (Object item : items) out.add(toPlain(item, false, depth + 1));
                return Collections.unmodifiableList(out);
            }
            Map<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < items.size(); i++) {
                Object v = toPlain(items.get(i), true, depth + 1);
                if (v != null) out.put(String.valueOf(i), v);
            }
            return out.isEmpty() ? null : Collections.unmodifiableMap(out);
        }
        // a plain object: its readable properties
        Map<String, Object> out = database ? new TreeMap<>(KEY_ORDER) : new LinkedHashMap<>();
        Bean bean = Bean.of(value.getClass());
        for (Map.Entry<String, AccessibleObject> e : bean.getters.entrySet()) {
            Object raw;
            try {
                AccessibleObject member = e.getValue();
                raw = member instanceof Method ? ((Method) member).invoke(value) : ((Field) member).get(value);
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Failed to read property " + e.getKey() + " of " + value.getClass().getName(), ex);
            }
            Object v = toPlain(raw, database, depth + 1);
            if (v != null || !database) out.put(e.getKey(), v);
        }
        return database && out.isEmpty() ? null : Collections.unmodifiableMap(out);
    }

    private static boolean isTimestamp(Map<?, ?> map) {
        return map.size() == 1 && "timestamp".equals(map.get(".sv"));
    }

    private static Object plainNumber(Number n) {
        if (n instanceof Double || n instanceof Float || n instanceof java.math.BigDecimal) {
            double d = n.doubleValue();
            if (!Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        return n.longValue();
    }

    // ---------------------------------------------------------------- plain -> java

    /** A mutable copy of a plain tree (HashMap / ArrayList); database maps keyed 0..n-1 become lists. */
    public static Object toJava(Object plain) {
        if (plain instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) plain;
            List<Object> asList = indexMapToList(map);
            if (asList != null) {
                List<Object> out = new ArrayList<>();
                for (Object item : asList) out.add(toJava(item));
                return out;
            }
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) out.put(String.valueOf(e.getKey()), toJava(e.getValue()));
            return out;
        }
        if (plain instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) plain) out.add(toJava(item));
            return out;
        }
        return plain;
    }

    /** The list form of a map whose keys are all integers >= 0 and that is at least half full. */
    private static List<Object> indexMapToList(Map<?, ?> map) {
        if (map.isEmpty()) return null;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer i = intKey(String.valueOf(key));
            if (i == null || i < 0) return null;
            max = Math.max(max, i);
        }
        if (max + 1 > 2 * map.size()) return null;
        List<Object> out = new ArrayList<>(Collections.nCopies(max + 1, null));
        for (Map.Entry<?, ?> e : map.entrySet()) out.set(Integer.parseInt(String.valueOf(e.getKey())), e.getValue());
        return out;
    }

    /** Converts a plain tree to an instance of the given class (null stays null). */
    public static <T> T fromPlain(Object plain, Class<T> cls) {
        @SuppressWarnings("unchecked")
        T result = (T) convert(plain, cls);
        return result;
    }

    private static Object convert(Object plain, Type type) {
        if (plain == null) return null;
        if (type instanceof WildcardType) return convert(plain, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return convert(plain, ((TypeVariable<?>) type).getBounds()[0]);
        if (type instanceof GenericArrayType) {
            Type element = ((GenericArrayType) type).getGenericComponentType();
            return toArray(toList(plain, element), rawClass(element));
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            // Only the value type argument is used, so a map declared with non-String keys is
            // still filled with string keys, while the SDK's mapper throws for such a type.
            if (Map.class.isAssignableFrom(raw)) return toMap(plain, args.length == 2 ? args[1] : Object.class, raw);
            if (Collection.class.isAssignableFrom(raw)) return toCollection(plain, args.length == 1 ? args[0] : Object.class, raw);
            return toBean(plain, raw);
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class) return toJava(plain);
        if (cls == String.class) {
            if (plain instanceof String) return plain;
            throw mismatch(plain, cls);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (plain instanceof Boolean) return plain;
            throw mismatch(plain, cls);
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) return toNumber(plain, cls);
        if (cls == Character.class || cls == char.class) {
            if (plain instanceof String && ((String) plain).length() == 1) return ((String) plain).charAt(0);
            throw mismatch(plain, cls);
        }
        if (cls.isEnum()) {
            if (plain instanceof String) {
                for (Object constant : cls.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(plain)) return constant;
                }
                throw new DatabaseException("Could not find enum value of " + cls.getName() + " for value \"" + plain + "\"");
            }
            throw mismatch(plain, cls);
        }
        // Reading into an array works here, while the SDK's mapper rejects array targets and asks
        // for Lists.
        if (cls.isArray()) return toArray(toList(plain, cls.getComponentType()), cls.getComponentType());
        if (Map.class.isAssignableFrom(cls)) return toMap(plain, Object.class, cls);
        if (Collection.class.isAssignableFrom(cls)) return toCollection(plain, Object.class, cls);
        return toBean(plain, cls);
    }

    private static DatabaseException mismatch(Object plain, Class<?> cls) {
        return new DatabaseException("Failed to convert value of type " + plain.getClass().getName() + " to " + cls.getName());
    }

    private static Object toNumber(Object plain, Class<?> cls) {
        if (!(plain instanceof Number)) throw mismatch(plain, cls);
        Number n = (Number) plain;
        // intValue() narrows a long with no range check, so 4294967297 becomes 1, while the SDK
        // throws for values outside the 32-bit range.
        if (cls == Integer.class || cls == int.class) return n.intValue();
        if (cls == Long.class || cls == long.class) return n.longValue();
        if (cls == Double.class || cls == double.class) return n.doubleValue();
        if (cls == Float.class || cls == float.class) return n.floatValue();
        if (cls == Short.class || cls == short.class) return n.shortValue();
        if (cls == Byte.class || cls == byte.class) return n.byteValue();
        if (cls == Number.class) return n;
        throw mismatch(plain, cls);
    }

    private static List<Object> toList(Object plain, Type element) {
        List<?> items;
        if (plain instanceof List) {
            items = (List<?>) plain;
        } else if (plain instanceof Map && (items = indexMapToList((Map<?, ?>) plain)) != null) {
            // list stored as a map keyed by index
        } else {
            throw new DatabaseException("Expected a List, got a " + plain.getClass().getName());
        }
        List<Object> out = new ArrayList<>();
        for (Object item : items) out.add(convert(item, element));
        return out;
    }

    private static Object toArray(List<Object> items, Class<?> element) {
        Object array = Array.newInstance(element, items.size());
        for (int i = 0; i < items.size(); i++) Array.set(array, i, items.get(i));
        return array;
    }

    private static Collection<Object> toCollection(Object plain, Type element, Class<?> raw) {
        List<Object> items = toList(plain, element);
        if (raw.isAssignableFrom(ArrayList.class)) return items;
        if (raw.isAssignableFrom(LinkedHashSet.class)) return new LinkedHashSet<>(items);
        if (raw.isAssignableFrom(LinkedList.class)) return new LinkedList<>(items);
        return new TreeSet<>(items);
    }

    private static Map<String, Object> toMap(Object plain, Type valueType, Class<?> raw) {
        if (!(plain instanceof Map)) throw mismatch(plain, raw);
        Map<String, Object> out = raw.isAssignableFrom(LinkedHashMap.class) ? new LinkedHashMap<>() : new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) plain).entrySet()) {
            out.put(String.valueOf(e.getKey()), convert(e.getValue(), valueType));
        }
        return out;
    }

    private static Object toBean(Object plain, Class<?> cls) {
        if (!(plain instanceof Map)) throw mismatch(plain, cls);
        Object bean;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor", e);
        }
        Bean info = Bean.of(cls);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) plain).entrySet()) {
            AccessibleObject member = info.setters.get(String.valueOf(e.getKey()));
            // A key with no setter or field is skipped silently, while the SDK's mapper logs a
            // warning, or throws when the class is marked to reject extra properties.
            if (member == null) continue;
            try {
                if (member instanceof Method) {
                    Method setter = (Method) member;
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else {
                    Field field = (Field) member;
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Failed to set property " + e.getKey() + " of " + cls.getName(), ex);
            }
        }
        return bean;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    // ---------------------------------------------------------------- bean properties

    private static final class Bean {
        private static final Map<Class<?>, Bean> CACHE = new HashMap<>();

        final Map<String, AccessibleObject> getters = new TreeMap<>();
        final Map<String, AccessibleObject> setters = new HashMap<>();

        static synchronized Bean of(Class<?> cls) {
            Bean bean = CACHE.get(cls);
            if (bean == null) {
                bean = new Bean(cls);
                CACHE.put(cls, bean);
            }
            return bean;
        }

        private Bean(Class<?> cls) {
            for (Method m : cls.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class || m.isBridge()) continue;
                String name = m.getName();
                if (m.getParameterCount() == 0 && m.getReturnType() != void.class) {
                    String property = null;
                    if (name.startsWith("get") && name.length() > 3) property = decapitalize(name.substring(3));
                    else if (name.startsWith("is") && name.length() > 2
                            && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                        property = decapitalize(name.substring(2));
                    }
                    // Property names come only from accessor and field names, so an annotation
                    // that renames a property, which the SDK's mapper honors, has no effect here.
                    if (property != null && !excluded(m) && !fieldExcluded(cls, property)) getters.put(property, m);
                } else if (m.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
                    String property = decapitalize(name.substring(3));
                    if (!excluded(m) && !fieldExcluded(cls, property)) setters.put(property, m);
                }
            }
            for (Field f : cls.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || excluded(f)) continue;
                if (!getters.containsKey(f.getName())) getters.put(f.getName(), f);
                if (!setters.containsKey(f.getName()) && !Modifier.isFinal(mod)) setters.put(f.getName(), f);
            }
        }

        private static String decapitalize(String name) {
            return Character.toLowerCase(name.charAt(0)) + name.substring(1);
        }

        private static boolean excluded(AccessibleObject member) {
            for (Annotation a : member.getAnnotations()) {
                if (a.annotationType().getSimpleName().equals("Exclude")) return true;
            }
            return false;
        }

        private static boolean fieldExcluded(Class<?> cls, String property) {
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    return excluded(c.getDeclaredField(property));
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            return false;
        }
    }
}
