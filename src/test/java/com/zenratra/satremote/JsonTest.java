/*
 * Json's parser and its helpers, on which every answer of the box rests.
 */
package com.zenratra.satremote;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JsonTest {

    @Test
    public void parseReadsNestedValuesAndEscapes() {
        Object o = Json.parse(" {\"info\": {\"name\": \"Ch \\\"1\\\"\\n\\u0041\\/\", \"n\": -1.5e2, \"on\": true,"
                + " \"off\": false, \"none\": null}, \"list\": [1, \"a\", [], {}]} trailing");
        assertEquals("Ch \"1\"\nA/", Json.str(o, "info", "name"));
        assertEquals(-150, Json.num(o, "info", "n"));
        assertTrue(Json.bool(o, "info", "on"));
        assertFalse(Json.bool(o, "info", "off"));
        assertNull(Json.get(o, "info", "none"));
        assertEquals(4, Json.list(o, "list").size());
        assertNull(Json.parse(null));
        assertNull(Json.parse("   "));
        assertNull(Json.parse("1-2"));
        // A missing comma ends the object with what was read.
        assertEquals(Arrays.asList("a"), Arrays.asList(((java.util.Map<?, ?>) Json.parse("{\"a\": 1 \"b\": 2}")).keySet().toArray()));
    }

    @Test
    public void helpersConvertOrFallBack() {
        Object o = Json.parse("{\"w\": 42.0, \"f\": 2.5, \"g\": 3.5, \"s\": \"2.7\", \"t\": \"True\", \"one\": 1,"
                + " \"b\": true, \"l\": [{\"x\": 1}], \"m\": {\"x\": \"y\"}}");
        assertEquals("42", Json.str(o, "w"));
        assertEquals("2.5", Json.str(o, "f"));
        assertEquals("true", Json.str(o, "b"));
        assertEquals("", Json.str(o, "missing"));
        assertEquals(2, Json.num(o, "f"));
        assertEquals(4, Json.num(o, "g"));
        assertEquals(2, Json.num(o, "s"));
        assertEquals(-1, Json.num(o, "t"));
        assertTrue(Json.bool(o, "t"));
        assertFalse(Json.bool(o, "one"));
        assertTrue(Json.list(o, "m").isEmpty());
        assertNull(Json.get(o, "l", "x"));
        assertEquals("y", Json.str(o, "m", "x"));
        assertEquals(o, Json.get(o));
    }
}
