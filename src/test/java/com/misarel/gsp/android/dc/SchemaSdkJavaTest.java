/*
 * Tests SchemaSdkJava's static schema calls: loading, renaming ac_types and fields, finding fields
 * in the common or per-type groups, and checkRequest's error reasons. The schema is process-wide
 * state. Each test therefore loads SCHEMA first, and afterwards the agent's updateSchemaSdk puts
 * the default back for other tests.
 */
package com.misarel.gsp.android.dc;

import static com.misarel.gsp.android.dc.SchemaSdkJava.*;
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemaSdkJavaTest {
    /**
     * Single quotes become double quotes to form JSON. Renames map buy to items_obtain and Gift to
     * gift. Every event needs a string ac_type and an int seq and may carry ip. items_obtain also
     * needs an int n and may carry gift and o.
     */
    private static final String SCHEMA = ("{'renames':{'_ac_type':'ac_type','buy':'items_obtain','Gift':'gift'},"
            + "'common':{'required':{'ac_type':'string','seq':'int'},'optional':{'ip':'string'}},"
            + "'ac_types':{'items_obtain':{'required':{'n':'int'},'optional':{'gift':'string','o':'int'}}}}").replace('\'', '"');

    @Before
    public void load() {
        assertTrue(init(SCHEMA).success);
    }

    @After
    public void restore() {
        assertEquals("success", GspDcAgent.getInstance().updateSchemaSdk());
    }

    /**
     * Builds a request from alternating keys and values and returns checkRequest's reason, which
     * is null when the request passes.
     */
    private static String reason(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return checkRequest(map, new HashMap<>()).errorReason;
    }

    @Test
    public void namesAreRenamedAndFieldsFoundInTheCommonOrTheTypeGroup() {
        assertEquals("items_obtain", getNewAcType("buy"));
        assertEquals("quest", getNewAcType("quest"));
        assertEquals("gift", getNewAttr("Gift"));
        assertTrue(isExistInSchema("items_obtain", "gift"));
        assertTrue(isExistInSchema("items_obtain", "ip"));
        // Lookups use the renamed field name, so the raw name Gift is not found.
        assertFalse(isExistInSchema("items_obtain", "Gift"));
        assertFalse(isExistInSchema("items_obtain", "mac"));
        // gift belongs only to items_obtain's group, and quest is not in this schema.
        assertFalse(isExistInSchema("quest", "gift"));
    }

    @Test
    public void checkRequestNamesWhatFailedAndLetsEmptyOptionalsPass() {
        // Passes: buy is renamed, -1 is a valid int, and the optional o with an empty value and
        // gift with null are both accepted.
        assertNull(reason("ac_type", "buy", "seq", "-1", "n", "3", "o", "", "gift", null));
        assertEquals("missing ac_type", reason("seq", "1", "n", "3"));
        assertEquals("unknown ac_type quest", reason("ac_type", "quest", "seq", "1"));
        assertEquals("ac_type items_obtain: missing required field seq", reason("ac_type", "buy", "n", "3"));
        // An empty value counts as missing for a required field.
        assertEquals("ac_type items_obtain: missing required field n", reason("ac_type", "buy", "seq", "1", "n", ""));
        assertEquals("ac_type items_obtain: field seq must be int, not \"1.5\"", reason("ac_type", "buy", "seq", "1.5", "n", "3"));
        assertEquals("ac_type items_obtain: field o must be int, not \"x\"", reason("ac_type", "buy", "seq", "1", "n", "3", "o", "x"));
    }

    @Test
    public void piecesMergeAndRefusedSchemasKeepThePreviousOne() {
        // The second piece adds quest and gives items_obtain an optional string n. After that, n =
        // many passes, so n is no longer held to int.
        assertTrue(initContentArray(new String[] {SCHEMA,
                "{\"ac_types\":{\"items_obtain\":{\"optional\":{\"n\":\"string\"}},\"quest\":{}}}"}).success);
        assertNull(reason("ac_type", "buy", "seq", "1", "n", "many"));
        assertNull(reason("ac_type", "quest", "seq", "1"));

        // Each refused init below leaves the merged schema in place, which the final quest check
        // shows.
        assertTrue(init("{broken").errorReason.startsWith("broken schema"));
        // Blank text and an empty array both count as an empty schema.
        assertEquals("schema is empty", init(" ").errorReason);
        assertEquals("schema is empty", initContentArray(new String[0]).errorReason);
        // Field types are checked on load. float is not a known type, so x is never added.
        assertEquals("broken schema: unknown type float of field n",
                init("{\"ac_types\":{\"x\":{\"required\":{\"n\":\"float\"}}}}").errorReason);
        assertNull(reason("ac_type", "quest", "seq", "1"));
        assertEquals("unknown ac_type x", reason("ac_type", "x"));
    }
}
