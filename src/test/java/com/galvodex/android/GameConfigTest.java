/*
 * Tests GameConfig loading: a config.json in the files folder overrides the bundled asset, each
 * getter reflects its JSON key, and unparseable JSON is logged and leaves defaults.
 */
package com.galvodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvodex.android.utils.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void filesFolderConfigWinsOverTheAsset() throws Exception {
        // Before any files-folder copy exists, the asset supplies the googleplay channel.
        assertEquals("googleplay", GameConfig.getInstance().getChannelName());

        // Covers every key read by the getters below; init must run again for the new file to be
        // read.
        FileUtils.writeStringToFile(new File(app.getFilesDir(), "config.json"), "{"
                + "\"enable_external_library\":true,\"screen_orientation\":\"Landscape\",\"channel\":\"mi\","
                + "\"static_url\":\"http://static\",\"server\":\"s1\",\"dc_unique_key\":\"key\","
                + "\"development\":false,\"preload_payment\":\"pay\",\"ci_url\":\"http://ci\"}");
        GameConfig.init(app);
        GameConfig config = GameConfig.getInstance();
        assertTrue(config.isEnableExternalLibrary());
        assertEquals("Landscape", config.getScreenOrientation());
        // isLandscape follows from screen_orientation being "Landscape".
        assertTrue(config.isLandscape());
        assertEquals("mi", config.getChannelName());
        assertEquals("http://static", config.getStaticURL());
        assertEquals("s1", config.getServer());
        assertEquals("key", config.getDcUniqeKey());
        assertFalse(config.isDevelopment());
        assertEquals("pay", config.getPreloadPayment());
        assertEquals("http://ci", config.getCiURL());
        // getConfig exposes the parsed JSON object itself.
        assertEquals("mi", config.getConfig().getString("channel"));
    }

    @Test
    public void brokenConfigIsLoggedAndLeavesDefaults() throws Exception {
        FileUtils.writeStringToFile(new File(app.getFilesDir(), "config.json"), "{broken");
        GameConfig.init(app);
        // A broken file gives null and false defaults rather than falling back to the asset, whose
        // channel would be googleplay.
        assertNull(GameConfig.getInstance().getChannelName());
        assertFalse(GameConfig.getInstance().isDevelopment());
        assertTrue(ShadowLog.getLogsForTag(GameConfig.TAG).stream()
                .anyMatch(log -> log.msg.equals("unable to read game config")));
    }
}
