// Stand-in for the launcher's servers (config list host, file CDNs, APK host, php pings):
// a small working HTTPS server on this machine for tests and the start command.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Version written as "apkversionname" in the config list. */
    public static volatile String apkVersion = "1.05";
    /** Country written in the config list: "Russia" when true, else "Other". */
    public static volatile boolean russia = false;

    private static final String STARTED_PROP = "stubserver.started";
    private static final Set<String> PINGS = Set.of(
            "startmobile", "startlaunchermobile", "startdownloadmobile", "finishdownloadmobile");
    /**
     * RANGE matches only one "bytes=first-" or "bytes=first-last" spec, so a suffix range such as
     * "bytes=-500" or a list of ranges is ignored and serveFile answers 200 with the whole file,
     * where an HTTP server that honours ranges would send the last 500 bytes or a multipart body.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Map<String, AtomicInteger> pingCounts = new ConcurrentHashMap<>();
    private static final Map<String, long[]> breaks = new ConcurrentHashMap<>(); // name -> {afterBytes, times}
    private static final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    private static boolean started;

    private StubServer() {
    }

    private static File dir() {
        return new File(System.getProperty("stub.dir", "target/stub/files"));
    }

    /** The file served under /mobile/&lt;name&gt; and /&lt;name&gt;. */
    public static File file(String name) {
        return new File(dir(), name);
    }

    public static int pings(String name) {
        AtomicInteger c = pingCounts.get(name.endsWith(".php") ? name.substring(0, name.length() - 4) : name);
        return c == null ? 0 : c.get();
    }

    /** Snapshot of "METHOD path range" lines (range omitted when absent), newest last. */
    public static List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public static void clearLog() {
        log.clear();
    }

    /** The next {@code times} requests of {@code fileName} send full headers but only {@code afterBytes} of body, then drop. */
    public static void breakNext(String fileName, long afterBytes, int times) {
        if (times <= 0) breaks.remove(fileName);
        else breaks.put(fileName, new long[]{afterBytes, times});
    }

    /** Requests of {@code fileName} wait before answering until {@link #release} (at most 30 s). */
    public static void hold(String fileName) {
        holds.put(fileName, new CountDownLatch(1));
    }

    public static void release(String fileName) {
        CountDownLatch latch = holds.remove(fileName);
        if (latch != null) latch.countDown();
    }

    public static synchronized void ensureStarted() {
        if (started || "true".equals(System.getProperty(STARTED_PROP))) return;
        try {
            generateFiles();
            int port = Integer.getInteger("stub.port", 443);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            try (var in = Files.newInputStream(new File(System.getProperty("stub.keystore", "target/stub/server.p12")).toPath())) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server;
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            } catch (BindException e) { // another copy of this class (other classloader) may already serve the port
                for (int i = 0; i < 20 && !"true".equals(System.getProperty(STARTED_PROP)); i++) Thread.sleep(100);
                if (!"true".equals(System.getProperty(STARTED_PROP))) throw e;
                started = true;
                return;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StubServer::handle);
            // The dispatcher thread inherits daemon status from the thread that calls start().
            Thread starter = new Thread(server::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
            System.setProperty(STARTED_PROP, "true");
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println(listText());
        new CountDownLatch(1).await();
    }

    // ---- content ----

    private static void generateFiles() throws IOException {
        File d = dir();
        if (!d.isDirectory() && !d.mkdirs()) throw new IOException("cannot create " + d);
        Random rnd = new Random(20240501L);
        writeIfChanged("gtapart1.zip", zip(rnd, "data/gta.dat", "SAMP/settings.ini"));
        writeIfChanged("gtapart2.zip", zip(rnd, "textures1.txd"));
        writeIfChanged("gtapart3.zip", zip(rnd, "textures2.txd"));
        writeIfChanged("launcher.apk", randomBytes(rnd, 4000 + rnd.nextInt(2000)));
    }

    private static byte[] randomBytes(Random rnd, int n) {
        byte[] b = new byte[n];
        rnd.nextBytes(b);
        return b;
    }

    private static byte[] zip(Random rnd, String... names) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (String name : names) {
                ZipEntry e = new ZipEntry(name);
                e.setTime(1_700_000_000_000L);
                zos.putNextEntry(e);
                zos.write(randomBytes(rnd, 3000 + rnd.nextInt(3001)));
                zos.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    private static void writeIfChanged(String name, byte[] data) throws IOException {
        File f = file(name);
        if (f.isFile() && Arrays.equals(Files.readAllBytes(f.toPath()), data)) return;
        File tmp = new File(f.getPath() + ".tmp");
        Files.write(tmp.toPath(), data);
        Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static String md5(File f) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
            return new BigInteger(1, digest).toString(16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The config list, computed from the files on disk now. */
    public static String listText() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("ip 127.0.0.1:7771 Stub Server 1\n");
        sb.append("ip 127.0.0.1:7772 Stub Server 2\n");
        sb.append("iptest 127.0.0.1:7773 Stub Test\n");
        sb.append("ipdm 127.0.0.1:7774 Stub DM\n");
        for (int i = 1; i <= 3; i++) {
            File f = file("gtapart" + i + ".zip");
            sb.append("gtapart").append(i).append(' ').append(f.getName()).append('\n');
            sb.append("gtapart").append(i).append("size ").append(f.length()).append('\n');
            sb.append("gtapart").append(i).append("md5 ").append(md5(f)).append('\n');
        }
        sb.append("apk launcher.apk\n");
        sb.append("apkversionname ").append(apkVersion).append('\n');
        sb.append("apkmd5 ").append(md5(file("launcher.apk"))).append('\n');
        sb.append("country ").append(russia ? "Russia" : "Other");
        return sb.toString();
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            String line = method + " " + path + (range == null ? "" : " " + range);
            log.add(line);
            if ("true".equals(System.getProperty("stub.verbose"))) System.out.println("[stub] " + line);
            boolean head = "HEAD".equals(method);
            if (!"GET".equals(method) && !head) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed\n");
            } else if (path.equals("/config.txt")) {
                send(ex, 200, "text/plain; charset=utf-8", listText());
            } else if (path.endsWith(".php") && path.lastIndexOf('/') == 0) {
                String name = path.substring(1, path.length() - 4);
                if (!PINGS.contains(name)) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found\n");
                } else {
                    int n = pingCounts.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
                    send(ex, 200, "text/plain; charset=utf-8", "ok " + n);
                }
            } else {
                String name = path.startsWith("/mobile/") ? path.substring(8) : path.substring(1);
                File f = file(name);
                if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !f.isFile()) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found\n");
                } else {
                    serveFile(ex, f, range, head);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static void serveFile(HttpExchange ex, File f, String range, boolean head) throws IOException {
        long total = f.length();
        long from = 0, to = total - 1;
        int code = 200;
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from >= total || to < from) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        String n = f.getName();
        ex.getResponseHeaders().set("Content-Type", n.endsWith(".zip") ? "application/zip"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = to - from + 1;
        if (head) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        CountDownLatch latch = holds.get(n);
        if (latch != null) {
            try {
                latch.await(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Only GET requests that reach this point use up one of the breakNext countdown's
        // requests; HEAD requests return earlier and leave it untouched, and a ranged request
        // counts like a full one, with afterBytes measured from the start of the range.
        long limit = length;
        boolean broken = false;
        synchronized (breaks) {
            long[] b = breaks.get(n);
            if (b != null) {
                limit = Math.min(length, Math.max(0, b[0]));
                broken = limit < length;
                if (--b[1] <= 0) breaks.remove(n);
            }
        }
        ex.sendResponseHeaders(code, length);
        OutputStream os = ex.getResponseBody();
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            raf.seek(from);
            byte[] buf = new byte[8192];
            long left = limit;
            while (left > 0) {
                int r = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (r < 0) break;
                os.write(buf, 0, r);
                left -= r;
            }
        }
        os.flush();
        if (broken) {
            // Leave the body short of its Content-Length. Exchange.close() then fails with "insufficient bytes
            // written" and drops the connection; the exception thrown here makes the JDK server close it as well.
            throw new IOException("stub: dropped " + n + " after " + limit + " of " + length + " bytes");
        }
        os.close();
    }
}
