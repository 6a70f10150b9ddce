package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the school's server: TLS on 127.0.0.1:443 and plain HTTP on 127.0.0.1:80, whatever the host.
 * Every answer carries a Server header. A GET of /files/NAME serves a file; any other GET is the app's probe.
 * A POST is answered by the handler named by the last path segment; handlers are registered by area.
 * Usage: SchoolServer KEYSTORE.jks DATA.json (keystore password "changeit").
 */
public class SchoolServer {
    /** Answers one POST: a String is sent as it is, anything else as JSON. */
    public interface Handler { Object handle(Req r) throws Exception; }

    static final Map<String, Handler> handlers = new HashMap<>();
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Not an app call: "FailNext" (method, times) makes the next POSTs to that method answer 500, for tests. */
    static final Map<String, Integer> failing = new HashMap<>();

    public static void main(String[] a) throws Exception {
        Store.load(new File(a[1]));
        LoginHandlers.register(handlers);
        SchoolHandlers.register(handlers);
        TimetableHandlers.register(handlers);
        AttendanceHandlers.register(handlers);
        MarksHandlers.register(handlers);
        EventHandlers.register(handlers);
        LearningHandlers.register(handlers);
        UploadHandlers.register(handlers);
        NotificationHandlers.register(handlers);
        HomeworkHandlers.register(handlers);
        AssessmentHandlers.register(handlers);

        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(a[0])) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ctx));
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : new HttpServer[]{tls, plain}) {
            s.createContext("/", SchoolServer::serve);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("SchoolServer up: " + handlers.size() + " methods");
    }

    static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            int code = 200;
            String type = "text/plain; charset=utf-8";
            byte[] out = new byte[0];
            if (ex.getRequestMethod().equals("POST")) {
                Handler h = handlers.get(name);
                Object res;
                if (name.equals("FailNext")) {
                    Req r = new Req(ex);
                    synchronized (SchoolServer.class) { failing.put(r.f("method"), Integer.parseInt(r.f("times"))); }
                    res = "1";
                } else if (failing.getOrDefault(name, 0) > 0) {
                    synchronized (SchoolServer.class) { failing.merge(name, -1, Integer::sum); }
                    code = 500;
                    res = "server error";
                } else if (h == null) {
                    code = 404;
                    res = "no such method: " + name;
                    System.err.println("SchoolServer: " + res);
                } else {
                    Req r = new Req(ex);
                    synchronized (SchoolServer.class) { res = h.handle(r); }
                }
                if (!(res instanceof String)) { res = gson.toJson(res); type = "application/json; charset=utf-8"; }
                out = ((String) res).getBytes(UTF_8);
            } else if (path.startsWith("/files/")) {
                out = Store.file(path.substring(7));
                if (out == null) { code = 404; out = new byte[0]; } else type = mime(name);
            }
            send(ex, code, type, out);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8)); } catch (Exception ignored) { }
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] out) throws Exception {
        ex.getResponseHeaders().add("Server", "SchoolServer");
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            default: return "application/octet-stream";
        }
    }
}
