package androidx.appcompat.widget;

import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the app's classes.
 */
public final class l_2 {

    private l_2() {
    }

    /** Finds the view with the given id among the children of root (null when root has none). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T Q(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    /** The value at a dotted path such as "Trigger.BeepAlert.Enable", or null. */
    public static Object i0(JSONObject json, String path) {
        String[] keys = path.split("\\.");
        Object node = json;
        for (String key : keys) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node == JSONObject.NULL ? null : node;
    }

    /** Puts the value at a dotted path, creating the missing objects on the way. */
    public static void D0(JSONObject json, String path, Object value) {
        if (json == null) {
            return;
        }
        String[] keys = path.split("\\.");
        JSONObject node = json;
        try {
            for (int i = 0; i < keys.length - 1; i++) {
                JSONObject child = node.optJSONObject(keys[i]);
                if (child == null) {
                    child = new JSONObject();
                    node.put(keys[i], child);
                }
                node = child;
            }
            node.put(keys[keys.length - 1], value);
        } catch (JSONException e) {
            // a NaN or infinite number is not stored
        }
    }

    /** The boolean at the path; also reads the strings "true" and "false". */
    public static boolean n0(JSONObject json, String path, boolean def) {
        Object value = json == null ? null : i0(json, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        return def;
    }

    /** The int at the path; also reads numeric strings. */
    public static int Z(JSONObject json, String path, int def) {
        Object value = json == null ? null : i0(json, path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** The text at the path, or "" when there is none. */
    public static String f0(JSONObject json, String path) {
        return g0(json, path, "");
    }

    /** The text at the path, or def when there is none. */
    public static String g0(JSONObject json, String path, String def) {
        Object value = json == null ? null : i0(json, path);
        return value == null ? def : value.toString();
    }

    /** The object at the path, or null. */
    public static JSONObject a0(JSONObject json, String path) {
        Object value = json == null ? null : i0(json, path);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /** The array at the path, never null: a single object is wrapped, a missing one is empty. */
    public static JSONArray U(JSONObject json, String path) {
        Object value = json == null ? null : i0(json, path);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        JSONArray array = new JSONArray();
        if (value instanceof JSONObject) {
            array.put(value);
        }
        return array;
    }

    /** Formats the date with the pattern. */
    public static String y0(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** Parses the text with the pattern; null when it does not parse. */
    public static Date z0(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The day of the time as "yyyy-MM-dd", which sorts in date order. */
    public static String Y(long millis) {
        return y0(new Date(millis), "yyyy-MM-dd");
    }

    /** True for null, blank text, and an empty collection, map or array. */
    public static boolean l0(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return o.toString().trim().length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }

    /** True when one of the annotations is of the given type. */
    public static boolean k(Annotation[] annotations, Class<? extends Annotation> type) {
        if (annotations != null) {
            for (Annotation annotation : annotations) {
                if (annotation.annotationType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the elements of the src array into the dest array, as far as the shorter one goes.
     * System.arraycopy handles every array class, so the class name needs no switch.
     */
    public static void C(String arrayClassName, Object dest, Object src) {
        if (dest == null || src == null) {
            return;
        }
        System.arraycopy(src, 0, dest, 0, Math.min(Array.getLength(src), Array.getLength(dest)));
    }

    /** Appends one element: a CharSequence or Character as is, anything else as its string. */
    public static void i(StringBuilder sb, Object element, Object transform) {
        if (element == null || element instanceof CharSequence) {
            sb.append((CharSequence) element);
        } else if (element instanceof Character) {
            sb.append(((Character) element).charValue());
        } else {
            sb.append(String.valueOf(element));
        }
    }
}
