/*
 * Checks DownFileTask against a loopback file server in five cases: resuming a partial temp file
 * with a Range request, skipping the network when the file is already complete, downloading when
 * the length is unknown, failing on a 404, and recovering when a response ends early. run starts a
 * task and pumps the app's looper until its finish listener hands over a result. Download records
 * each progress value the task publishes. Every case compares the result with FILE, 50 000 fixed
 * bytes.
 */
package com.velvinex.beidouchonguser.network;

import com.sun.net.httpserver.HttpServer;
import com.velvinex.beidouchonguser.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DownFileTaskTest extends AppTest {

    private static final byte[] FILE = new byte[50_000];

    static {
        // The fixed seed gives the same bytes on every run, and random content makes a misplaced
        // or repeated chunk fail the array comparisons.
        new Random(44).nextBytes(FILE);
    }

    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();
    private HttpServer http;
    /**
     * Counts every request, including those to the cut-off handler, so a case can check how often
     * the task used the network.
     */
    private final AtomicInteger requests = new AtomicInteger();

    /** A file server on loopback that answers "Range: bytes=N-" with the rest of the file (206). */
    @Before
    public void startFileServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            requests.incrementAndGet();
            String range = ex.getRequestHeaders().getFirst("Range");
            // The start offset is the N of bytes=N-, or 0 with no Range header; for example,
            // bytes=20000- gets the last 30 000 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // Any other path gets a 404 with no body, which the missing-file case relies on.
            if (!ex.getRequestURI().getPath().equals("/app.apk")) {
                ex.sendResponseHeaders(404, -1);
            } else {
                if (range != null) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (FILE.length - 1) + "/" + FILE.length);
                // A whole file gets 200 and a resumed one gets 206 with Content-Range; the body
                // length is what remains after the offset.
                ex.sendResponseHeaders(range == null ? 200 : 206, FILE.length - from);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(FILE, from, FILE.length - from);
                }
            }
            ex.close();
        });
        http.start();
    }

    @After
    public void stopFileServer() {
        http.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** A caller's task: keeps the progress it is told on the main thread. */
    private static class Download extends DownFileTask {
        final List<String> progress = new ArrayList<>();

        Download(String url, String path, long length) {
            super(url, path, length);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Kept as done/total so a case can compare it with a string such as 50000/50000.
            progress.add(values[0] + "/" + values[1]);
        }
    }

    private TaskResult run(DownFileTask task) {
        AtomicReference<TaskResult> result = new AtomicReference<>();
        task.setTaskFinishListener(result::set);
        task.execute();
        // At most 100 waits of 100 ms, each of which runs the main looper so that a result posted
        // there arrives; the result is null after about 10 s.
        for (int i = 0; i < 100 && result.get() == null; i++) app.waitFor(100);
        return result.get();
    }

    private File partial(int bytes) throws Exception {
        // A file holding the first bytes of FILE is what the task treats as an interrupted
        // download.
        File f = dir.newFile("app.apk.tmp");
        Files.write(f.toPath(), Arrays.copyOf(FILE, bytes));
        return f;
    }

    @Test
    public void resumesAfterTheBytesAlreadyInTheTempFileReportingProgress() throws Exception {
        File temp = partial(20_000);
        Download task = new Download(url("/app.apk"), temp.getPath(), FILE.length);
        assertEquals(0, run(task).stateCode);
        assertArrayEquals(FILE, Files.readAllBytes(temp.toPath()));
        assertTrue(task.progress.size() > 1);
        // Bytes already on disk count toward progress, so the first report is past 20 000.
        assertTrue(task.progress.get(0), Long.parseLong(task.progress.get(0).split("/")[0]) > 20_000);
        assertEquals("50000/50000", task.progress.get(task.progress.size() - 1));
    }

    @Test
    public void completeFileUnknownLengthAndMissingFile() throws Exception {
        File complete = partial(FILE.length);
        assertEquals(0, run(new DownFileTask(url("/app.apk"), complete.getPath(), FILE.length)).stateCode);
        // A temp file already at the expected length finishes with state 0 and sends no request.
        assertEquals(0, requests.get());
        assertArrayEquals(FILE, Files.readAllBytes(complete.toPath()));

        File fresh = new File(dir.getRoot(), "fresh.tmp");
        // With length 0 the task still downloads, and the test expects the total in each progress
        // report to read -1.
        Download unknown = new Download(url("/app.apk"), fresh.getPath(), 0);
        assertEquals(0, run(unknown).stateCode);
        assertArrayEquals(FILE, Files.readAllBytes(fresh.toPath()));
        assertEquals("50000/-1", unknown.progress.get(unknown.progress.size() - 1));

        File missing = new File(dir.getRoot(), "missing.tmp");
        assertEquals(-1, run(new DownFileTask(url("/gone.apk"), missing.getPath(), FILE.length)).stateCode);
        // File.length is 0 both for an empty file and for one that was never created.
        assertEquals(0, missing.length());
    }

    @Test
    public void aResponseThatEndsEarlyIsFollowedByAWholeOneWithoutRepeatingItsHead() throws Exception {
        // The first request gets a chunked 200 cut off at 30 000 bytes, and later requests get the
        // whole file; this handler ignores Range.
        http.createContext("/cut.apk", ex -> {
            int n = requests.incrementAndGet() == 1 ? 30_000 : FILE.length;
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(FILE, 0, n);
            }
        });
        File temp = new File(dir.getRoot(), "cut.tmp");
        assertEquals(0, run(new DownFileTask(url("/cut.apk"), temp.getPath(), FILE.length)).stateCode);
        // Two requests and exact bytes show that the task retried after the short body and
        // replaced those 30 000 bytes instead of appending the second response after them.
        assertEquals(2, requests.get());
        assertArrayEquals(FILE, Files.readAllBytes(temp.toPath()));
    }
}
