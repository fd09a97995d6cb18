/*
 * Stand-in for the vote places' waiting server (http://waiting-server.example/votealim/getwaitingdatamgr.php),
 * which is not part of this project. It keeps each named place's figures in memory while it runs.
 * Run alone: java stubs/votealim/WaitingServer.java PORT PLACE...
 */
package votealim;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WaitingServer {

    public static void main(String[] args) throws IOException {
        String[] places = new String[args.length - 1];
        System.arraycopy(args, 1, places, 0, places.length);
        HttpServer server = start(Integer.parseInt(args[0]), places);
        System.out.println("waiting server on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves on 127.0.0.1:port (0 for a free port); each place starts at 0 waiting and 0 minutes. */
    public static HttpServer start(int port, String... places) throws IOException {
        Map<String, int[]> figures = new HashMap<>();
        for (String place : places) {
            figures.put(place, new int[2]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/votealim/getwaitingdatamgr.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] answer = answer(figures, form.get("mode"), form.get("voteplacename")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    private static synchronized String answer(Map<String, int[]> figures, String mode, String place) {
        int[] f = figures.get(place);
        if (f == null) {
            return "{\"result\":\"0\"}";
        }
        switch (String.valueOf(mode)) {
            case "1":
                return figures("1", f);
            case "2":
                f[0]++;
                return figures("2", f);
            case "3":
                if (f[0] == 0) return figures("5", f);
                f[0]--;
                return figures("4", f);
            case "4":
                f[1]++;
                return figures("6", f);
            case "5":
                if (f[1] == 0) return figures("9", f);
                f[1]--;
                return figures("8", f);
            default:
                return "{\"result\":\"0\"}";
        }
    }

    private static String figures(String result, int[] f) {
        return "{\"result\":\"" + result + "\",\"countofwaiting\":\"" + f[0] + "\",\"timeofwaiting\":\"" + f[1] + "\"}";
    }
}
