/*
 * Parses JSON text into nested LinkedHashMap, ArrayList, String, Double, Boolean and null values,
 * using recursive descent over a shared cursor i. parse never throws: any exception while parsing
 * gives null. Where an expected comma or closing bracket is missing, the current object or array
 * simply ends with what has been read so far. The static helpers walk a key path and convert the
 * value, returning "", -1, false or an empty list instead of null, so calls can be chained without
 * checks.
 */
package com.zenratra.satremote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A small, dependency-free JSON parser returning Map/List/String/Double/Boolean/null. */
public final class Json {
    private final String t;
    /**
     * The cursor into t; every parse method advances it and leaves it just past the text it
     * consumed.
     */
    private int i;

    private Json(String text) { this.t = text; }

    public static Object parse(String text) {
        if (text == null) return null;
        Json p = new Json(text);
        // Only the first value is read and any text after it is ignored; empty or whitespace-only
        // text gives null.
        try { return p.value(); } catch (Exception e) { return null; }
    }

    // ---- navigation helpers (null-safe, case-sensitive) ----
    public static Object get(Object root, String... path) {
        // Follows map keys only. A list or scalar anywhere along the path, or a missing key, gives
        // null; an empty path returns the root itself.
        Object cur = root;
        for (String k : path) {
            if (!(cur instanceof Map)) return null;
            cur = ((Map<?, ?>) cur).get(k);
        }
        return cur;
    }

    public static String str(Object root, String... path) {
        Object v = get(root, path);
        if (v == null) return "";
        if (v instanceof String) return (String) v;
        if (v instanceof Double) {
            double d = (Double) v;
            // Whole doubles print without a fraction, so 42.0 becomes "42" and 2.5 stays "2.5";
            // other types go through String.valueOf, so true becomes "true".
            return (d == Math.rint(d)) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return String.valueOf(v);
    }

    public static int num(Object root, String... path) {
        Object v = get(root, path);
        // Doubles are rounded to the nearest integer, with ties going to even (2.5 gives 2, 3.5
        // gives 4). Numeric strings are truncated by the cast instead ("2.7" gives 2). Anything
        // else gives -1.
        if (v instanceof Double) return (int) Math.rint((Double) v);
        if (v instanceof String) {
            try { return (int) Double.parseDouble((String) v); } catch (Exception ignored) {}
        }
        return -1;
    }

    public static boolean bool(Object root, String... path) {
        Object v = get(root, path);
        if (v instanceof Boolean) return (Boolean) v;
        // Strings match case-insensitively, so "True" gives true; numbers such as 1 give false.
        if (v instanceof String) return "true".equalsIgnoreCase((String) v);
        return false;
    }

    @SuppressWarnings("unchecked")
    public static java.util.List<Object> list(Object root, String... path) {
        Object v = get(root, path);
        if (v instanceof java.util.List) return (java.util.List<Object>) v;
        // Returns a fresh empty list when the value is not a list, so callers can loop over the
        // result without a null check.
        return new java.util.ArrayList<Object>();
    }

    // ---- parser ----
    private void ws() { while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++; }

    private Object value() {
        ws();
        if (i >= t.length()) return null;
        char c = t.charAt(i);
        if (c == '{') return object();
        if (c == '[') return array();
        if (c == '"') return string();
        // Only the prefix is compared, so input "trueX" reads as true and leaves the cursor on
        // "X".
        if (t.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
        if (t.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
        if (t.startsWith("null", i)) { i += 4; return null; }
        return number();
    }

    private Map<String, Object> object() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        i++; // {
        ws();
        // The empty object is handled first so the loop never tries to read a key starting at '}'.
        if (i < t.length() && t.charAt(i) == '}') { i++; return m; }
        while (i < t.length()) {
            ws();
            // string() skips an opening quote only if one is there, so an unquoted key is read up
            // to the next quote character.
            String k = string();
            ws();
            // The colon is consumed when present but is not required.
            if (i < t.length() && t.charAt(i) == ':') i++;
            m.put(k, value());
            ws();
            if (i < t.length() && t.charAt(i) == ',') { i++; continue; }
            if (i < t.length() && t.charAt(i) == '}') { i++; break; }
            // Any character other than ',' or '}' ends the object, keeping the entries read so
            // far.
            break;
        }
        return m;
    }

    private java.util.List<Object> array() {
        java.util.List<Object> a = new java.util.ArrayList<Object>();
        i++; // [
        ws();
        if (i < t.length() && t.charAt(i) == ']') { i++; return a; }
        while (i < t.length()) {
            a.add(value());
            ws();
            if (i < t.length() && t.charAt(i) == ',') { i++; continue; }
            // As in object(), any other character ends the array with the elements collected so
            // far.
            if (i < t.length() && t.charAt(i) == ']') { i++; break; }
            break;
        }
        return a;
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        if (i < t.length() && t.charAt(i) == '"') i++;
        while (i < t.length()) {
            char c = t.charAt(i++);
            if (c == '"') break;
            if (c == '\\' && i < t.length()) {
                char e = t.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 <= t.length()) {
                            sb.append((char) Integer.parseInt(t.substring(i, i + 4), 16));
                            i += 4;
                        }
                        break;
                    // Covers \" \\ and \/ by appending the escaped character itself.
                    default: sb.append(e);
                }
            } else sb.append(c);
        }
        return sb.toString();
    }

    private Object number() {
        int s = i;
        while (i < t.length()) {
            char c = t.charAt(i);
            // Accepts any run of these characters in any order and lets Double.valueOf decide.
            // Example: "1-2" fails and gives null. If the first character is not a number
            // character, the substring is empty and the result is null.
            if ((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E') i++;
            else break;
        }
        try { return Double.valueOf(t.substring(s, i)); } catch (Exception e) { return null; }
    }
}
