/*
 * Serves, on a loopback HttpServer with a free port, a listing of all comics newest first,
 * per-comic pages with previous and next links, a redirect to a random comic, moderation pages and
 * PNG images. Entries come from the lines of comics.txt not starting with "#", split on "|". Lines
 * starting "comic|" are comics and the rest are submissions, with field 1 as the slug, 2 the title
 * and 3 the date. Any path that matches nothing gets a 404.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the comic website: a small HTTP server on 127.0.0.1 that the app reaches as its HTTP
 * proxy (http.proxyHost, http.proxyPort), routing by path the pages, redirects and images that the
 * app reads, from comics.txt and the images beside it.
 */
public class ComicSite {
    private static final String ROOT = "http://www.bdrigolote.example/";
    private final List<String[]> comics = new ArrayList<>();
    private final List<String[]> submissions = new ArrayList<>();
    private final Random random = new Random();

    /** Starts the site on a free port of 127.0.0.1 and gives that port. */
    public static int start() throws IOException {
        ComicSite site = new ComicSite();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ComicSite.class.getResourceAsStream("comics.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; )
                if (!line.startsWith("#"))
                    (line.startsWith("comic|") ? site.comics : site.submissions).add(line.split("\\|"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", site::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String html = null;
        if (path.equals("/")) {
            StringBuilder posts = new StringBuilder();
            for (int i = comics.size() - 1; i >= 0; i--)
                posts.append("<div class=\"post\"><h2 class=\"entry-title\">").append(link(i, comics.get(i)[2])).append("</h2></div>");
            html = posts.toString();
        } else if (path.equals("/random.php")) {
            exchange.getResponseHeaders().set("Location", ROOT + comics.get(random.nextInt(comics.size()))[1] + "/");
            send(exchange, 307, new byte[0], "text/html");
            return;
        } else if (path.equals("/moderation-des-planches/") && query != null && query.matches("moderation=\\d+")) {
            int n = Integer.parseInt(query.substring(11));
            if (n < submissions.size())
                html = "<h2 id=\"moderatetitle\">" + submissions.get(n)[2] + "</h2><div id=\"themoderation\">" + image(submissions.get(n))
                        + "</div><a id=\"permanentmoderatelink\" href=\"moderation-des-planches/?moderation=" + n + "\">Lien</a>";
        } else if (path.startsWith("/images/")) {
            InputStream png = ComicSite.class.getResourceAsStream(path.substring(8));
            if (png != null) {
                send(exchange, 200, png.readAllBytes(), "image/png");
                return;
            }
        } else {
            for (int i = 0; i < comics.size(); i++)
                if (path.equals("/" + comics.get(i)[1] + "/"))
                    html = "<div class=\"post-title\"><h1 class=\"entry-title\">" + comics.get(i)[2] + "</h1><span class=\"date\">"
                            + comics.get(i)[3] + "</span></div><div class=\"entry_content\">" + image(comics.get(i)) + "</div>"
                            + (i > 0 ? "<div class=\"previous\">" + link(i - 1, "Précédent") + "</div>" : "")
                            + (i < comics.size() - 1 ? "<div class=\"next\">" + link(i + 1, "Suivant") + "</div>" : "");
        }
        if (html == null)
            send(exchange, 404, "<h1>Not found</h1>".getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        else
            send(exchange, 200, ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private String link(int comic, String text) {
        return "<a href=\"" + ROOT + comics.get(comic)[1] + "/\">" + text + "</a>";
    }

    private static String image(String[] entry) {
        return "<img src=\"images/" + entry[1] + ".png\">";
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
