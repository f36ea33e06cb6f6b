/*
 * Checks the GspUtils preference helpers under Robolectric. Missing keys read as an empty string,
 * 0 or false, and written string, int and boolean values read back.
 */
package com.galvodex.gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GspUtilsTest {

    @Test
    public void preferencesAreWrittenReadWithDefaultsAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", GspUtils.read_string_preference(context, "name"));
        assertEquals(0, GspUtils.read_int_preference(context, "level"));

        GspUtils.write_string_preference(context, "name", "cell");
        GspUtils.write_int_preference(context, "level", 7);
        GspUtils.write_bool_preference(context, "sound", true);
        assertEquals("cell", GspUtils.read_string_preference(context, "name"));
        assertEquals(7, GspUtils.read_int_preference(context, "level"));
        assertTrue(GspUtils.read_boolean_preference(context, "sound"));

        // After clearing, every read falls back to the same default as a key that was never
        // written.
        GspUtils.clear_preference(context);
        assertEquals("", GspUtils.read_string_preference(context, "name"));
        assertFalse(GspUtils.read_boolean_preference(context, "sound"));
    }
}
