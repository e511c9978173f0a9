package dravadex.geosurvey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the server stand-in (stubs/server/StandinServer.java) as its own process and asks it
 * what it holds. Its log goes to target/standin.log.
 */
public final class Standin {
    private static Process server;

    private Standin() {
    }

    /**
     * Starts the stand-in unless something already answers on 127.0.0.1:443, waits (up to about
     * 30 s) until it answers and ends it when the JVM exits.
     */
    public static synchronized void start() {
        if (answers()) {
            return;
        }
        File log = new File("target/standin.log");
        log.getParentFile().mkdirs();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        try {
            server = new ProcessBuilder(java, "stubs/server/StandinServer.java", "stubs")
                    .redirectErrorStream(true).redirectOutput(log).start();
            final Process started = server;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            // Counted waits, not the clock: Robolectric's clock stands still.
            for (int i = 0; !answers(); i++) {
                if (!started.isAlive() || i == 300) {
                    throw new IllegalStateException("the stand-in server did not start; see " + log.getAbsolutePath());
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** GET https://geosurvey.example + path (e.g. "/standin/state" or "/GS2021/pk.php/..."); the body. */
    public static String get(String path) {
        return call("GET", path, null);
    }

    /** POST body to https://geosurvey.example + path; the reply's body. */
    public static String post(String path, String body) {
        return call("POST", path, body);
    }

    /** Clears everything the stand-in holds (students, OTPs, tokens, uploads, ...). */
    public static void reset() {
        post("/standin/reset", "");
    }

    /**
     * The stand-in's state: students, otps, tokens, statusLog, notifications, uploads, images,
     * dynamicQuestions, deletedStudents, teacherCodes, appVersion, requests.
     */
    public static JSONObject state() {
        try {
            return new JSONObject(get("/standin/state"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String call(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://geosurvey.example" + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "";
            }
            try (InputStream reply = in) {
                return new String(reply.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
