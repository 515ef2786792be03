/*
 * Stand-in for the native half of the SWIG datatypes of the SIP engine (libsipmanager), which
 * cannot be had. It is not the engine: it keeps what the Java side sets on the SWIG objects
 * (SipManagerSettings, AccountSettings, DialParams, CalledNumber, ...) and hands it back, so the
 * program's own wrapper classes work unchanged. Every DatatypesJNI native lands in call() and is
 * served by rules read from its name: new_X / delete_X, X_setY / X_getY / X_isY, vector, map and
 * iterator operations, enum int/string conversions. An unset value reads as what the wrapper
 * makes of "nothing": an empty object, the first enum constant, "", 0 or false.
 */
package stubs.sipengine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SwigHeap {

    /** One native object: its fields, or the elements of a vector, map or set. */
    public static final class Obj {
        public final String type;
        public final long id;
        public final Map<String, Object> fields = new LinkedHashMap<>();
        public final List<Object> list = new ArrayList<>();

        public Obj(String type) {
            this.type = type;
            this.id = nextId++;
            objects.put(id, this);
        }

        private Obj() {
            this.type = "Null";
            this.id = 0;
        }

        public Obj put(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        public String str(String key) {
            Object v = fields.get(key);
            return v == null ? "" : v.toString();
        }

        public int num(String key) {
            Object v = fields.get(key);
            return v instanceof Number ? ((Number) v).intValue() : 0;
        }

        public boolean flag(String key) {
            return Boolean.TRUE.equals(fields.get(key));
        }

        public Obj child(String key) {
            Object v = fields.get(key);
            return v instanceof Obj ? (Obj) v : null;
        }
    }

    private static final String PACKAGE = "com.allaza.sipmanager.datatypes.";
    private static final Pattern CONVERTER = Pattern.compile("([a-z]\\w*)(To|From)(Int|String)");
    private static final Map<Long, Obj> objects = new HashMap<>();
    private static final Map<String, Class<?>> getterTypes = new HashMap<>();
    private static long nextId = 1;

    private SwigHeap() {
    }

    /** The object behind a pointer; a null or freed pointer reads as an empty object. */
    public static Obj get(long ptr) {
        Obj o = objects.get(ptr);
        return o != null ? o : new Obj();
    }

    /** The pointer that hands an object back to the Java side (again, if it freed it before). */
    public static long ptr(Obj o) {
        objects.put(o.id, o);
        return o.id;
    }

    /** A copy, as native code stores a value it is given. */
    public static Obj copy(Obj o) {
        Obj c = new Obj(o.type);
        for (Map.Entry<String, Object> e : o.fields.entrySet())
            c.fields.put(e.getKey(), e.getValue() instanceof Obj ? copy((Obj) e.getValue()) : e.getValue());
        for (Object item : o.list)
            c.list.add(item instanceof Obj ? copy((Obj) item) : item instanceof Object[] ? ((Object[]) item).clone() : item);
        return c;
    }

    static Object call(String name, Class<?> returnType, Object[] a) {
        String plain = name.replaceAll("__SWIG_\\d+$", "");
        if (plain.startsWith("new_"))
            return construct(plain.substring(4), a).id;
        if (plain.startsWith("delete_")) {
            objects.remove((Long) a[0]);
            return null;
        }
        String owner = plain.substring(0, plain.lastIndexOf('_'));
        String op = plain.substring(plain.lastIndexOf('_') + 1);
        if (op.equals("SWIGUpcast") || op.equals("GetInterfaceCPtr"))
            return a[0];
        if (op.equals("get") && a.length == 0)
            return owner.endsWith("ClassName") ? owner.substring(0, owner.indexOf('_')) : null;
        Matcher conversion = CONVERTER.matcher(op);
        if (conversion.matches() && a.length > 0 && !(a[0] instanceof Long))
            return convert(owner, conversion, a[0]);
        if (op.matches("parse\\w+FromJson"))
            return fromJson(op.replaceAll("^parse|FromJson$", "").replaceFirst("List$", "Vector"), (String) a[0]).id;
        Obj o = get((Long) a[0]);
        Object v = a.length > 2 ? value(a, 2) : null;
        switch (op) {
            // vectors
            case "doSize": case "sizeImpl": case "size":
                return o.list.size();
            case "isEmpty": case "empty":
                return o.list.isEmpty();
            // reserve is ignored and capacity reports the current size, whereas std::vector,
            // behind SWIG's vector wrapper, lets reserve raise the capacity and has capacity
            // report that reserved amount, which can exceed the size.
            case "capacity":
                return (long) o.list.size();
            case "reserve":
                return null;
            case "clear":
                o.list.clear();
                return null;
            case "doGet":
                return out(o.list.get((Integer) a[2]));
            case "doSet":
                return out(o.list.set((Integer) a[2], value(a, 3)));
            case "doAdd":
                if (name.endsWith("_1"))
                    o.list.add((Integer) a[2], value(a, 3));
                else
                    o.list.add(v);
                return null;
            case "doRemove":
                return out(o.list.remove((int) (Integer) a[2]));
            case "doRemoveRange":
                o.list.subList((Integer) a[2], (Integer) a[3]).clear();
                return null;
            // maps, sets and their iterators
            case "containsImpl": case "hasKey":
                return find(o, a[2]) >= 0;
            case "putUnchecked": case "emplace": case "addImpl": {
                int at = op.equals("emplace") ? -1 : find(o, a[2]);
                if (at >= 0)
                    ((Object[]) o.list.get(at))[1] = a.length > 3 ? a[3] : null;
                else
                    o.list.add(new Object[]{a[2], a.length > 3 ? a[3] : null});
                return at < 0;
            }
            case "removeImpl": {
                int at = find(o, a[2]);
                if (at >= 0)
                    o.list.remove(at);
                return at >= 0;
            }
            case "removeUnchecked":
                o.list.remove(get((Long) a[2]).num("pos"));
                return null;
            case "erase": {
                int before = o.list.size();
                o.list.removeIf(e -> ((Object[]) e)[0].equals(a[2]));
                return (long) (before - o.list.size());
            }
            case "getValues": {
                Obj values = new Obj("StringVector");
                for (Object e : o.list)
                    if (((Object[]) e)[0].equals(a[2]))
                        values.list.add(((Object[]) e)[1]);
                return values.id;
            }
            case "begin":
                return iterator(o, 0);
            case "end":
                return iterator(o, o.list.size());
            case "find": {
                int at = find(o, a[2]);
                return iterator(o, at >= 0 ? at : o.list.size());
            }
            case "getNextUnchecked":
                return iterator(o.child("of"), o.num("pos") + 1);
            case "incrementUnchecked":
                o.put("pos", o.num("pos") + 1);
                return null;
            case "isNot":
                return o.num("pos") != get((Long) a[2]).num("pos");
            case "hasNextImpl":
                return get((Long) a[2]).num("pos") < o.list.size();
            case "getKey": case "derefUnchecked":
                return ((Object[]) o.child("of").list.get(o.num("pos")))[0];
            case "getValue":
                if (o.type.equals("Iterator"))
                    return ((Object[]) o.child("of").list.get(o.num("pos")))[1];
                break;
            case "setValue":
                if (o.type.equals("Iterator")) {
                    ((Object[]) o.child("of").list.get(o.num("pos")))[1] = a[2];
                    return null;
                }
                break;
            // objects
            case "getClassName":
                return o.type;
            case "toString": case "getShortDescription": case "getLongDescription":
                return o.type + o.fields;
            case "toJson":
                return toJson(o);
            case "generate":
                return CalledNumbers.generate(o);
            case "init":
                if (o.type.equals("CalledNumber"))
                    CalledNumbers.init(o, (String) a[2], a.length > 3 ? (String) a[3] : null);
                return 0;
            default:
                break;
        }
        String key = op.replaceFirst("^(get|set|is|has|was|add|clear)(?=[A-Z])", "");
        if (op.startsWith("set")) {
            if (a.length > 3 && !(a[3] != null && a[3].getClass().getName().startsWith(PACKAGE)))
                mapField(o, key).put(String.valueOf(a[2]), a[3]);
            else
                o.fields.put(key, v);
            return true;
        }
        if (op.startsWith("add") && !key.equals(op)) {
            listField(o, key).add(v);
            return true;
        }
        if (op.startsWith("clear") && !key.equals(op)) {
            o.fields.remove(key.replaceFirst("ies$", "y").replaceFirst("s$", ""));
            o.fields.remove(key);
            return null;
        }
        if (key.equals(op))
            return null;
        Object stored = o.fields.get(key);
        if (stored == null && a.length == 2)
            stored = unset(o, key, a[1], op);
        return out(stored);
    }

    /** What an unset field reads as, decided by the return type of the wrapper's own getter. */
    private static Object unset(Obj o, String key, Object proxy, String op) {
        Class<?> type = getterTypes.computeIfAbsent(proxy.getClass().getName() + "." + op, k -> {
            for (Method m : proxy.getClass().getMethods())
                if (m.getName().equals(op) && m.getParameterCount() == 0)
                    return m.getReturnType();
            return Object.class;
        });
        if (type.isEnum())
            return swigValue(type.getEnumConstants()[0]);
        if (type.getName().startsWith(PACKAGE)) {
            Obj child = new Obj(type.getSimpleName());
            o.fields.put(key, child);
            return child;
        }
        return null;
    }

    private static Obj construct(String type, Object[] a) {
        Obj o = new Obj(type);
        if (type.equals("CalledNumber") && a.length > 0) {
            CalledNumbers.init(o, (String) a[0], null);
            if (a.length > 1) {
                o.put("InputName", a[1]);
                if (!((String) a[1]).isEmpty())
                    o.put("DisplayName", a[1]);
            }
        } else if (a.length == 2 && a[0] instanceof Long) {
            Obj copy = copy(get((Long) a[0]));
            o.fields.putAll(copy.fields);
            o.list.addAll(copy.list);
        } else if (a.length >= 2 && a[0] instanceof Integer && type.endsWith("Vector")) {
            for (int i = 0; i < (Integer) a[0]; i++)
                o.list.add(value(a, 1) instanceof Obj ? copy((Obj) value(a, 1)) : value(a, 1));
        }
        return o;
    }

    /** An argument as native code stores it: an object passed as pointer and proxy is copied. */
    private static Object value(Object[] a, int i) {
        if (a[i] instanceof Long && a.length > i + 1 && a[i + 1] != null && a[i + 1].getClass().getName().startsWith(PACKAGE))
            return copy(get((Long) a[i]));
        return a[i];
    }

    private static Object out(Object v) {
        return v instanceof Obj ? (Object) ptr((Obj) v) : v;
    }

    private static long iterator(Obj of, int pos) {
        return new Obj("Iterator").put("of", of).put("pos", pos).id;
    }

    private static int find(Obj o, Object key) {
        for (int i = 0; i < o.list.size(); i++)
            if (((Object[]) o.list.get(i))[0].equals(key))
                return i;
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mapField(Obj o, String key) {
        return (Map<String, Object>) o.fields.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listField(Obj o, String key) {
        return (List<Object>) o.fields.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** xToInt / xFromInt keep the number; xToString / xFromString use the SWIG enum's names. */
    private static Object convert(String owner, Matcher m, Object arg) {
        Class<?> type = enumType(owner, Character.toUpperCase(m.group(1).charAt(0)) + m.group(1).substring(1));
        if (m.group(3).equals("Int"))
            return arg;
        if (m.group(2).equals("To")) {
            if (type != null)
                for (Object c : type.getEnumConstants())
                    if (swigValue(c) == (Integer) arg)
                        return ((Enum<?>) c).name();
            return String.valueOf(arg);
        }
        if (type != null)
            for (Object c : type.getEnumConstants())
                if (((Enum<?>) c).name().equalsIgnoreCase((String) arg))
                    return swigValue(c);
        return type != null ? swigValue(type.getEnumConstants()[0]) : 0;
    }

    private static Class<?> enumType(String owner, String name) {
        for (String candidate : new String[]{owner.replace('_', '$') + "$" + name, name}) {
            try {
                return Class.forName(PACKAGE + candidate, false, SwigHeap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // try the next place SWIG puts enums
            }
        }
        return null;
    }

    static int swigValue(Object enumConstant) {
        try {
            return (Integer) enumConstant.getClass().getMethod("swigValue").invoke(enumConstant);
        } catch (ReflectiveOperationException e) {
            return ((Enum<?>) enumConstant).ordinal();
        }
    }

    private static String toJson(Obj o) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> e : o.fields.entrySet()) {
            if (e.getValue() instanceof Obj || e.getValue() instanceof Map || e.getValue() instanceof List)
                continue;
            if (json.length() > 1)
                json.append(',');
            json.append('"').append(e.getKey()).append("\":");
            if (e.getValue() instanceof String)
                json.append('"').append(((String) e.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            else
                json.append(e.getValue());
        }
        return json.append('}').toString();
    }

    /** The flat values of a JSON text (as toJson writes them) on a new object; a list comes back empty. */
    private static Obj fromJson(String type, String json) {
        Obj o = new Obj(type);
        if (type.endsWith("Vector"))
            return o;
        Matcher m = Pattern.compile("\"(\\w+)\":(\"((?:[^\"\\\\]|\\\\.)*)\"|true|false|-?[\\d.]+)").matcher(json == null ? "" : json);
        while (m.find()) {
            String raw = m.group(2);
            Object value = m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\\\", "\\")
                    : raw.equals("true") || raw.equals("false") ? (Object) Boolean.valueOf(raw)
                    : raw.contains(".") ? (Object) Float.valueOf(raw) : (Object) Long.valueOf(raw);
            o.put(m.group(1), value);
        }
        return o;
    }
}
