package net.cyrinex.gusdk;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class PufferTest extends GameTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    HttpServer server;
    String url;
    final Map<String, byte[]> files = new HashMap<>();
    File dir;

    @Before
    public void startServer() throws Exception {
        files.put("a.bin", new byte[100 * 1024]);
        files.put("b.txt", "bee".getBytes());
        files.put("c.txt", "sea".getBytes());
        files.put("big.bin", new byte[2 * 1024 * 1024]);
        files.get("a.bin")[70000] = 42;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/res/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath().substring(5));
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/res";
        dir = new File(tmp.getRoot(), "res");
        initGCloud();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    void newPuffer() {
        call("GCloud", "newPuffer", "{\"url\":\"" + url + "\",\"path\":\"" + dir + "\"}");
    }

    @Test
    public void tasksDownloadTheirFilesWhichCanBeRemovedAndTheDownloaderDestroyed() throws Exception {
        newPuffer();
        assertEquals(0, await("onNewPuffer", 500).getInt("flag"));
        call("GCloud", "newPufferTask", "{\"file\":\"a.bin\"}");
        JSONObject task = await("onNewPufferTask", 500);
        assertEquals(0, task.getInt("flag"));
        int id = task.getInt("taskId");
        JSONObject done = await("onPufferTaskDone", 1000);
        assertEquals(0, done.getInt("flag"));
        assertEquals(id, done.getInt("taskId"));
        List<JSONObject> progress = callbacks("onPufferProgress");
        assertEquals(2, progress.size());
        assertEquals("a.bin", progress.get(1).getString("file"));
        assertEquals(100 * 1024, progress.get(1).getLong("nowSize"));
        assertEquals(100 * 1024, progress.get(1).getLong("totalSize"));
        assertArrayEquals(files.get("a.bin"), Files.readAllBytes(new File(dir, "a.bin").toPath()));

        // A batch fetches its files one after another under the next task id.
        call("GCloud", "newPufferBatchTask", "{\"files\":[\"b.txt\",\"c.txt\"]}");
        idle(1000);
        assertEquals(id + 1, await("onNewPufferBatchTask", 0).getInt("taskId"));
        assertEquals(2, callbacks("onPufferTaskDone").size());
        assertEquals(id + 1, callbacks("onPufferTaskDone").get(1).getInt("taskId"));
        assertEquals("c.txt", callbacks("onPufferProgress").get(3).getString("file"));
        assertEquals("sea", new String(Files.readAllBytes(new File(dir, "c.txt").toPath())));

        call("GCloud", "removePufferFile", "{\"file\":\"a.bin\"}");
        call("GCloud", "removePufferFile", "{\"file\":\"a.bin\"}");
        idle(100);
        assertEquals(0, callbacks("onRemovePufferFile").get(0).getInt("flag"));
        assertEquals(-1, callbacks("onRemovePufferFile").get(1).getInt("flag"));
        assertFalse(new File(dir, "a.bin").exists());

        // A removed task stops without a report and leaves no file.
        call("GCloud", "newPufferTask", "{\"file\":\"big.bin\"}");
        idle(400);
        call("GCloud", "removePufferTask", "{\"taskId\":" + (id + 2) + "}");
        call("GCloud", "removePufferTask", "{\"taskId\":" + (id + 2) + "}");
        idle(600);
        assertEquals(0, callbacks("onRemovePufferTask").get(0).getInt("flag"));
        assertEquals(-1, callbacks("onRemovePufferTask").get(1).getInt("flag"));
        assertEquals(2, callbacks("onPufferTaskDone").size());
        assertFalse(new File(dir, "big.bin").exists());

        call("GCloud", "destroyPuffer", null);
        call("GCloud", "newPufferTask", "{\"file\":\"b.txt\"}");
        idle(100);
        assertEquals(0, await("onDestroyPuffer", 0).getInt("flag"));
        assertEquals(-1, callbacks("onNewPufferTask").get(2).getInt("flag"));
    }

    @Test
    public void badInputUnusableDirectoriesAndMissingFilesAreReported() throws Exception {
        call("GCloud", "newPuffer", "{\"url\":\"" + url + "\"}");
        call("GCloud", "newPufferTask", "{}");
        call("GCloud", "newPufferBatchTask", "{\"files\":[]}");
        call("GCloud", "removePufferFile", "{}");
        call("GCloud", "removePufferTask", "{\"taskId\":0}");
        idle(100);
        for (String cb : new String[]{"onNewPuffer", "onNewPufferTask", "onNewPufferBatchTask", "onRemovePufferFile", "onRemovePufferTask"}) {
            assertEquals(cb, -2, await(cb, 0).getInt("flag"));
        }

        File plain = tmp.newFile("plain");
        call("GCloud", "newPuffer", "{\"url\":\"" + url + "\",\"path\":\"" + plain + "\"}");
        idle(100);
        assertEquals(-1, callbacks("onNewPuffer").get(1).getInt("flag"));

        newPuffer();
        // An empty name is no file: the still empty download directory stays.
        call("GCloud", "removePufferFile", "{\"file\":\"\"}");
        idle(100);
        assertEquals(-1, callbacks("onRemovePufferFile").get(1).getInt("flag"));
        assertTrue(dir.isDirectory());
        call("GCloud", "newPufferBatchTask", "{\"files\":[\"b.txt\",\"gone.txt\",\"c.txt\"]}");
        JSONObject done = await("onPufferTaskDone", 1000);
        assertEquals(404, done.getInt("flag"));
        assertFalse(new File(dir, "c.txt").exists());
    }
}
