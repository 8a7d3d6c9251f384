// Stand-in for the six third-party link pages that the site downloaders scrape; those hosts can't
// be reached here. One server on 127.0.0.1:443 (TLS, with linkpages.p12) and :80 answers each host
// by its Host header; the test JVM reaches it through the hosts file beside this folder. The link
// in a page is computed from the video id in the link it was given; a link that is not that
// site's gets a page without the element its downloader selects. It is no part of the app.
package linkpages;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LinkPagesServer {
    /**
     * A site's page: the pattern its input link must match (group 1 is the video id) and the
     * element holding the computed link, with %s for the id.
     */
    private static class Page {
        final Pattern link;
        final String element;

        Page(String link, String element) {
            this.link = Pattern.compile(link);
            this.element = element;
        }
    }

    private static final Map<String, Page> PAGES = new HashMap<>();

    static {
        PAGES.put("www.10insta.net", new Page("^https?://(?:www\\.)?instagram\\.com/(?:p|reel|tv)/([\\w-]+)",
                "<p class=\"card-text\"><a href=\"download.php?media=%s\">Download</a></p>"));
        PAGES.put("www.getfvid.com", new Page("^https?://(?:www\\.|m\\.)?facebook\\.com/.+/videos/(\\d+)",
                "<p id=\"sdlink\"><a href=\"https://www.getfvid.com/files/%s.mp4\">Download</a></p>"));
        PAGES.put("twsaver.com", new Page("^https?://(?:www\\.|mobile\\.)?(?:twitter|x)\\.com/\\w+/status/(\\d+)",
                "<a class=\"btn btn-download\" href=\"d.php?src=https://twsaver.com/files/%s.mp4\">Download</a>"));
        PAGES.put("topvideodownloader.com", new Page("^https?://(?:www\\.)?dailymotion\\.com/video/(\\w+)",
                "<a class=\"vd-down btn btn-default btn-download\" href=\"http://topvideodownloader.com/files/%s.mp4\">Download</a>"));
        PAGES.put("ttdown.org", new Page("^https?://(?:www\\.)?tiktok\\.com/@[\\w.]+/video/(\\d+)",
                "<a class=\"btn btn-danger mr-1 mb-1\" href=\"https://ttdown.org/files/%s.mp4\">Download</a>"));
        PAGES.put("catch.tube", new Page("^https?://(?:www\\.)?pinterest\\.com/pin/(\\d+)",
                "<a class=\"download\" href=\"/files/%s.mp4\">Download</a>"));
    }

    private final HttpServer http;
    private final HttpsServer https;

    private LinkPagesServer(HttpServer http, HttpsServer https) {
        this.http = http;
        this.https = https;
    }

    /**
     * Starts both listeners; keyStore is linkpages.p12, with its password.
     */
    public static LinkPagesServer start(String keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        // The JDK's own TLS, also where a test host has put another provider first.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", LinkPagesServer::answer);
        https.createContext("/", LinkPagesServer::answer);
        http.start();
        https.start();
        return new LinkPagesServer(http, https);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        Page page = PAGES.get(host);
        // The link comes as the "url" form field of a POST, or as everything after "url=" in the
        // query, where the downloaders put it encoded.
        String fields = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        String link = "";
        if (fields != null && fields.contains("url=")) {
            link = URLDecoder.decode(fields.substring(fields.indexOf("url=") + 4), "UTF-8");
        }

        String body = "<html><body><p>Paste a video link.</p>";
        Matcher matcher = page == null ? null : page.link.matcher(link);
        if (matcher != null && matcher.find()) {
            body += String.format(page.element, matcher.group(1));
        }
        byte[] bytes = (body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
