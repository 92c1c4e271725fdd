package net.cyrinex.gusdk;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

public class QueueTest extends GameTestBase {
    static final String JOIN = "{\"platform\":\"qq\",\"openId\":\"o1\",\"accessToken\":\"t1\"";

    @Test
    public void joinReportsEachPlaceThenTheToken() throws Exception {
        initGCloud();
        call("GCloud", "joinQueue", JOIN + ",\"zoneId\":\"12\"}");
        JSONObject done = await("onQueueFinished", 2000);
        assertEquals(0, done.getInt("flag"));
        assertEquals("1100000001.o1.12", done.getString("token"));
        List<JSONObject> status = callbacks("onQueueStatus");
        assertEquals(3, status.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(2 - i, status.get(i).getInt("curPos"));
            assertEquals(2 - i, status.get(i).getInt("estimatedTime"));
        }
    }

    @Test
    public void aRefusedJoinIsRetriedUpToTheLimitThenReported() throws Exception {
        initGCloud();
        call("GCloud", "joinQueue", JOIN + ",\"zoneId\":\"zone-a\"}");
        // The first refusal and 11 retries take 12 updates, one a tick.
        idle(1800);
        assertTrue(callbacks("onQueueFinished").isEmpty());
        JSONObject done = await("onQueueFinished", 1500);
        idle(1000);
        assertEquals(1, callbacks("onQueueFinished").size());
        assertEquals(1, done.getInt("flag"));
        assertFalse(done.has("token"));
        assertTrue(callbacks("onQueueStatus").isEmpty());
    }

    @Test
    public void missingParametersAreAnErrorAndAJoinWhileQueuingIsDropped() throws Exception {
        initGCloud();
        call("GCloud", "joinQueue", "{\"platform\":\"qq\",\"accessToken\":\"t1\",\"zoneId\":\"1\"}");
        GUCommon.configurations.remove("queueUrl");
        call("GCloud", "joinQueue", JOIN + ",\"zoneId\":\"1\"}");
        idle(400);
        List<JSONObject> errors = callbacks("onQueueError");
        assertEquals(2, errors.size());
        for (JSONObject e : errors) {
            assertEquals(-100, e.getInt("flag"));
            assertEquals("parameters error", e.getString("desc"));
        }

        // A join without a zone keeps the queue busy: the next join is dropped until exitQueue.
        GUCommon.configurations.put("queueUrl", "tcp://127.0.0.1:10001");
        call("GCloud", "joinQueue", JOIN + "}");
        call("GCloud", "joinQueue", JOIN + ",\"zoneId\":\"10\"}");
        idle(1000);
        assertTrue(callbacks("onQueueStatus").isEmpty());
        assertTrue(callbacks("onQueueFinished").isEmpty());
        call("GCloud", "exitQueue", null);
        call("GCloud", "joinQueue", JOIN + ",\"zoneId\":\"10\"}");
        assertEquals("1100000001.o1.10", await("onQueueFinished", 1000).getString("token"));
    }
}
