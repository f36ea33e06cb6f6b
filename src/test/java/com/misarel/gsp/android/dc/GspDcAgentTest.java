/*
 * Tests GspDcAgent end to end under Robolectric. Events passed to dc are checked against a schema,
 * handed to registered callbacks and posted in batches to a local server, whose address comes
 * through the gsp.dc.url system property. Further tests cover the agent's own events, the launcher
 * activity's lifecycle events, AppTaskManager scheduling, schema updates and the on-disk
 * DataQueue. The agent is shared by all tests, so lookups mostly match only events whose seq_id is
 * above the value read for the current test.
 */
package com.misarel.gsp.android.dc;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Application;

import com.galvodex.stubs.LocalServer;
import com.misarel.gsp.android.AppTaskManager;
import com.misarel.gsp.android.BasicEnvironment;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GspDcAgentTest {
    private static LocalServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final GspDcAgent agent = GspDcAgent.getInstance();
    /**
     * JUnit builds a new instance for each test method, so this is the sequence number just before
     * that test begins.
     */
    private final long seq0 = BasicEnvironment.getInstance().getMetaInfo().getSeq_id();
    /**
     * Every event from every batch received so far, so a later lookup can still match an event
     * that arrived in an earlier batch.
     */
    private final List<JSONObject> seen = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer(Files.createTempDirectory("dc").toFile());
        System.setProperty("gsp.dc.url", server.start() + "/dc");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("gsp.dc.url");
    }

    /**
     * Pairs alternating keys and values. An odd count of arguments would throw
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * First searches the events already seen. If none matches, it waits for the next batch posted
     * to /dc, adds its events and searches again, for up to 20 seconds from the first call.
     */
    private JSONObject sent(Predicate<JSONObject> match) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            for (JSONObject event : seen) {
                if (match.test(event)) {
                    return event;
                }
            }
            // At least 1 ms is passed, so the wait never gets a zero or negative timeout once the
            // deadline has passed. A null batch means nothing arrived in time, and the assertion
            // lists what was seen.
            var batch = server.await("/dc", Math.max(1, end - System.currentTimeMillis()));
            assertNotNull("not sent; seen " + seen, batch);
            // Each post carries its events as a JSON array in the _batch_value parameter.
            var events = new JSONArray(batch.params.get("_batch_value"));
            for (int i = 0; i < events.length(); i++) {
                seen.add(events.getJSONObject(i));
            }
        }
    }

    /** An event of this test (seq_id after its start). */
    private JSONObject sent(String acType, String field, String value) throws Exception {
        return sent(e -> e.optLong("seq_id") > seq0 && e.optString("ac_type").equals(acType)
                && (field == null || e.optString(field).equals(value)));
    }

    @Test
    public void passingEventIsCalledBackAndPostedWithItsExtraFields() throws Exception {
        // Each callback gets the ac_type and the event map. This one checks that the map's
        // extractmap holds the gift value.
        agent.addDcCallback((ac, m) -> calls.add(ac + " " + m.get("extractmap").contains("rose")));
        agent.addDcCallback((ac, m) -> calls.add(ac));

        assertEquals("success", agent.dc(map("_ac_type", "items_obtain", "Gift", "rose"), map("shop", "s1")));
        // Both callbacks have run by the time dc returns, in the order they were added.
        assertEquals(asList("items_obtain true", "items_obtain"), calls);
        var event = sent("items_obtain", null, null);
        assertEquals("YOUR_DC_APP_ID", event.getString("uniq_key"));
        assertEquals("0", event.getString("user_id"));
        var extra = new JSONObject(event.getString("extractmap"));
        // The extra field Gift arrives as gift. It is merged with the second map's shop and with a
        // dcsdkver that the agent adds.
        assertEquals("rose", extra.getString("gift"));
        assertEquals("s1", extra.getString("shop"));
        assertEquals("3.0.0", extra.getString("dcsdkver"));
    }

    @Test
    public void refusedEventsReturnTheReasonAndAreNeitherCalledBackNorSent() throws Exception {
        agent.addDcCallback((ac, m) -> calls.add(ac));
        // Each refused event returns its reason instead of success. The mark field lets the final
        // check confirm that none of them reached the server.
        assertEquals("unknown ac_type no_such", agent.dc(map("_ac_type", "no_such"), map("mark", "refused")));
        assertEquals("ac_type heartbeat_front: missing required field cum_time",
                agent.dc(map("_ac_type", "heartbeat_front"), map("mark", "refused")));
        assertEquals("ac_type heartbeat_front: field cum_time must be int, not \"soon\"",
                agent.dc(map("_ac_type", "heartbeat_front", "cum_time", "soon"), map("mark", "refused")));
        assertEquals(asList(), calls);

        // A null second map is accepted.
        assertEquals("success", agent.dc(map("_ac_type", "heartbeat_front", "cum_time", "300"), null));
        sent("heartbeat_front", "cum_time", "300");
        // Checks every event received up to the accepted heartbeat; none of them may carry the
        // refused mark.
        assertFalse(seen.toString().contains("refused"));
    }

    @Test
    public void agentsOwnEventsPassTheShippedSchema() throws Exception {
        String key = BasicEnvironment.getInstance().getMetaInfo().getInstallKey();
        // Matched by install key rather than seq_id, so an install event sent before this test
        // began also counts.
        sent(e -> e.optString("ac_type").equals("game_install") && e.optString("install_key").equals(key));
        agent.dcPollServicePulse();
        agent.dcNotification("msg_arrival", "v1", "push", "{\"a\":1}");
        sent("user_zombie", "sub_category", "noti_enter");
        var arrival = sent("msg_arrival", "viral_id", "v1");
        // The last argument of dcNotification is stored as the extras string inside extractmap.
        assertEquals("{\"a\":1}", new JSONObject(arrival.getString("extractmap")).getString("extras"));
    }

    @Test
    public void launcherActivityStartsTheGameAndResumeReportsTheUser() throws Exception {
        agent.addDcCallback((ac, m) -> calls.add(ac + m.get("category")));
        // setup takes the launcher activity through create, start and resume. The first launch
        // records game_start with category 11.
        var first = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(asList("game_start11"), calls);

        first.pause().stop();
        // With the activity stopped, a poll pulse followed by a 7-second wait must not write the
        // deleted queue file again.
        File saved = new File(app.getFilesDir(), "gsp_dc_queue.json");
        saved.delete();
        agent.dcPollServicePulse();
        Thread.sleep(7000);
        assertFalse("queue flushed in the background", saved.exists());

        BasicEnvironment.getInstance().changeGameUserId("u1", "z1", "s1", "S1", "r1", "R1");
        first.start().resume();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Resuming adds user_zombie with category noti, then user_active. A second launcher
        // activity reports game_start with category 2 and another user_active.
        assertEquals(asList("game_start11", "user_zombienoti", "user_activenull", "game_start2", "user_activenull"), calls);
        // After the resume, the queue file must be written again within 20 seconds, checked every
        // 50 ms.
        for (long end = System.currentTimeMillis() + 20000; !saved.exists(); Thread.sleep(50)) {
            assertTrue("queue not flushed after resume", System.currentTimeMillis() < end);
        }
        sent("game_start", "category", "11");
        sent("game_start", "category", "2");
        // The user_active event for u1 carries the server id s1 as keyword_server.
        assertEquals("s1", sent("user_active", "user_id", "u1").getString("keyword_server"));
    }

    @Test
    public void taskManagerKeepsOneTaskUntilCancelled() throws Exception {
        int[] made = {0};
        List<Integer> ran = new Vector<>();
        AppTaskManager manager = new AppTaskManager(new Timer(true), () -> new TimerTask() {
            final int n = ++made[0];

            @Override
            public void run() {
                ran.add(n);
            }
        }, 0, 10, true);
        manager.schdule();
        // A second schdule while a task is scheduled makes no new task.
        manager.schdule();
        assertEquals(1, made[0]);
        manager.cancel();
        // After cancel, schdule makes a fresh task, and that task must run within 20 seconds.
        manager.schdule();
        assertEquals(2, made[0]);
        for (long end = System.currentTimeMillis() + 20000; !ran.contains(2); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        manager.cancel();
    }

    @Test
    public void schemaUpdatesAnswerSuccessOrTheReasonAndRefusalsKeepTheSchema() {
        // A one-type schema: _ac_type is renamed to ac_type, every event needs a string ac_type,
        // and quest also needs an int n.
        String quest = "{\"renames\":{\"_ac_type\":\"ac_type\"},\"common\":{\"required\":{\"ac_type\":\"string\"}},"
                + "\"ac_types\":{\"quest\":{\"required\":{\"n\":\"int\"}}}}";
        String duel = "{\"ac_types\":{\"duel\":{}}}";
        assertEquals("success", agent.updateSchemaContentString(quest));
        assertEquals("success", agent.dc(map("_ac_type", "quest", "n", "1"), null));
        // A schema with no ac_types is refused with a reason.
        assertEquals("schema has no ac_types", agent.updateSchemaContentString("{}"));
        // One broken piece refuses the whole array, so duel from the good piece is not added.
        assertTrue(agent.updateSchemaContentArray(new String[] {duel, "{broken"}).startsWith("broken schema"));
        assertEquals("unknown ac_type duel", agent.dc(map("_ac_type", "duel"), null));
        // Array pieces are merged, so both quest and duel become known.
        assertEquals("success", agent.updateSchemaContentArray(new String[] {quest, duel}));
        assertEquals("success", agent.dc(map("_ac_type", "duel"), null));
        // Restores the agent's default schema, after which duel is unknown again.
        assertEquals("success", agent.updateSchemaSdk());
        assertEquals("unknown ac_type duel", agent.dc(map("_ac_type", "duel"), null));
    }

    @Test
    public void queuedEventsSurviveARestartInOrderAndGoInBatches() throws Exception {
        // DataQueue finds its file through getFilesDir, so an Application that returns a temp
        // folder keeps this queue apart from the agent's.
        File dir = Files.createTempDirectory("queue").toFile();
        Application host = new Application() {
            @Override
            public File getFilesDir() {
                return dir;
            }
        };
        DataQueue queue = new DataQueue(host);
        for (int i = 0; i < 60; i++) {
            queue.push("e" + i);
        }
        queue.flushToFile();
        // A new DataQueue on the same folder loads what flushToFile wrote, which acts as a
        // restart.
        DataQueue restarted = new DataQueue(host);
        var batch = restarted.getSendData();
        // getSendData hands out at most 50 items, oldest first.
        assertEquals(asList(50, "e0", "e49"), asList(batch.size(), batch.get(0).data, batch.get(49).data));
        // delSendData removes every item up to and including the given index. Deleting through e48
        // leaves e49 first, 11 items in all, and deleting through the last one empties the queue.
        restarted.delSendData(batch.get(48).index);
        batch = restarted.getSendData();
        assertEquals(asList("e49", "e59"), asList(batch.get(0).data, batch.get(10).data));
        restarted.delSendData(batch.get(10).index);
        assertFalse(restarted.hasData());
        restarted.flushToFile();
        assertFalse(new DataQueue(host).hasData());

        // An unreadable queue file loads as an empty queue rather than throwing.
        Files.write(new File(dir, "gsp_dc_queue.json").toPath(), "[broken".getBytes());
        assertFalse(new DataQueue(host).hasData());
    }
}
