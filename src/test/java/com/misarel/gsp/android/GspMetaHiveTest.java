/*
 * Covers how BasicEnvironment.changeGameUserId feeds GspMetaHive and storage, and that a stored
 * push token is posted to a local server once a game user is set. Also covers GspLocalStorage's
 * keyed get and set with defaults. The server starts once per class, and its address is handed
 * over through the gsp.push.url system property, which is cleared when the class ends.
 */
package com.misarel.gsp.android;

import static com.misarel.gsp.android.GspLocalStorage.getStringValueByKey;
import static com.misarel.gsp.android.GspLocalStorage.setStringValueByKey;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Application;

import com.galvodex.stubs.LocalServer;
import com.misarel.gsp.android.GspLocalStorage.KEY;
import com.misarel.gsp.android.exception.GspException;

import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GspMetaHiveTest {
    private static LocalServer server;
    /**
     * Both env and hive come from getInstance, so the tests share whatever state those instances
     * hold.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BasicEnvironment env = BasicEnvironment.getInstance();
    private final GspMetaHive hive = GspMetaHive.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer(Files.createTempDirectory("push").toFile());
        // Points push requests at the local server's /push path for the whole class.
        System.setProperty("gsp.push.url", server.start() + "/push");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("gsp.push.url");
    }

    @Test
    public void gameUserServerAndLevelAreStoredAndReadBackAfterARestart() throws Exception {
        env.changeGameUserId("u1", "z1", "s1", "Server 1", "r1", "Role 1");
        assertEquals(asList("u1", "z1", "s1", "Server 1", "r1", "Role 1"), asList(hive.getGameUserId(),
                hive.getGameZoneId(), hive.getGameServerId(), hive.getGameServerName(), hive.getGameRoleId(), hive.getGameRoleName()));
        // The two-argument form changes only the user id and the role name; the server id s1 from
        // the earlier call is kept.
        env.changeGameUserId("u2", "Role 2");
        assertEquals(asList("u2", "s1", "Role 2"), asList(hive.getGameUserId(), hive.getGameServerId(), hive.getGameRoleName()));
        // An empty user id throws GspException and a null one throws IllegalArgumentException.
        // Neither call changes the user, which stays u2.
        assertThrows(GspException.class, () -> env.changeGameUserId("", "z", "s", "S", "r", "R"));
        assertThrows(IllegalArgumentException.class, () -> env.changeGameUserId(null, "R"));
        assertEquals("u2", hive.getGameUserId());
        hive.setGameLevel("12");

        // A new GspMetaHive acts as a restart: it holds no user id in memory, but the user id and
        // the level from setGameLevel are read back from storage.
        GspMetaHive restarted = new GspMetaHive(env, "");
        assertNull(restarted.getGameUserId());
        assertEquals("u2", restarted.getGameUserIdInStorage());
        assertEquals("12", restarted.getGameLevelInStorage());
    }

    @Test
    public void storedPushTokenIsBoundToTheGameUser() throws Exception {
        env.changeGameUserId("u0", "R");
        // Storing the token before the change to u1 checks that the change posts the stored token
        // together with the new user id.
        setStringValueByKey(app, KEY.gcm_notification_token, "tok 1");
        env.changeGameUserId("u1", "z", "s", "S", "r", "R");
        // TreeMap sorts the posted parameters so that their string form compares in a fixed order.
        assertEquals("{app_id=YOUR_GSP_APP_ID, key=YOUR_GSP_NOTIFICATION_KEY, platform=android, token=tok 1, user_id=u1}",
                new TreeMap<>(server.await("/push", 20000).params).toString());
    }

    @Test
    public void localStorageGetsAndSetsByKeyWithDefaults() {
        // The two-argument get defaults to an empty string. The three-argument one returns the
        // default it is given, here null.
        assertEquals("", getStringValueByKey(app, KEY.pay_failed_orders));
        assertNull(getStringValueByKey(app, KEY.pay_failed_orders, null));
        setStringValueByKey(app, KEY.pay_failed_orders, "o1");
        // The overload with a store name writes to a separate store, so o1 and o2 do not overwrite
        // each other.
        setStringValueByKey(app, "other", KEY.pay_failed_orders, "o2");
        assertEquals("o1", getStringValueByKey(app, KEY.pay_failed_orders, "d"));
        assertEquals("o2", getStringValueByKey(app, "other", KEY.pay_failed_orders));
        assertEquals("", getStringValueByKey(app, "other", KEY.init_orders));
        // Setting null makes the next get return the caller's default again.
        setStringValueByKey(app, KEY.pay_failed_orders, null);
        assertEquals("d", getStringValueByKey(app, KEY.pay_failed_orders, "d"));
    }
}
