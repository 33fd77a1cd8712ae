// Backend stand-in server (stubs/server): starts the HTTP server on 127.0.0.1 with the route groups listed here; used by tests (start/stop) and from main.
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class StubServer {
    /** The route groups, one file each; add a new group here. */
    static List<Routes> routeGroups() {
        return List.of(
                new FileRoutes(),
                new BookRoutes(),
                new PaperListRoutes(),
                new OrderRoutes(),
                new SimilarRoutes(),
                new UsersRoutes(),
                new AgreementRoutes(),
                new SystemRoutes(),
                new HomeRoutes(),
                new ResourceRoutes(),
                new WordRoutes(),
                new ActivityRoutes(),
                new ListenSpecialRoutes(),
                new PaperRoutes(),
                new AnswerRoutes(),
                new ClassRoutes(),
                new HomeworkRoutes(),
                new MineRoutes(),
                new FullMarksRoutes(),
                // after Paper/AnswerRoutes: it hands requests about version-1 papers on to the group registered before it for the same path
                new QuestionRoutes(),
                new OralRoutes());
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts on the given port (0 = a free port) with the data folder found by Store.defaultDataDir(). */
    public static StubServer start(int port) throws IOException {
        return start(port, Store.defaultDataDir());
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        Store store = new Store(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Router router = new Router(store, "http://127.0.0.1:" + http.getAddress().getPort());
        for (Routes g : routeGroups()) g.register(router);
        http.createContext("/", router);
        ExecutorService pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        return new StubServer(http, pool, store);
    }

    /** http://127.0.0.1:<port>, no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Stops the server and deletes its uploaded files. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.walk(store.uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
            // temp files only
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[stubserver] listening on " + s.baseUrl() + " (data " + s.store.dataDir.toAbsolutePath() + ")");
    }
}
