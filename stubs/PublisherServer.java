// Stand-in for the publisher's server: HTTPS on localhost:8443 with stubs/server.p12, whose certificate is the app's
// trusted.pem. POST /login checks the email and password against the accounts file; GET /bundle serves the bundle
// file, 304 when the app's copy is not older. From the project folder:
// java stubs/PublisherServer.java stubs/accounts.properties stubs/sample.bundle

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import javax.net.ssl.*;

public class PublisherServer
{
    public static void main(String[] args) throws Exception
    {
        Properties accounts = new Properties();
        accounts.load(new FileReader(args[0]));
        File bundle = new File(args[1]);

        char[] password = "password".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/server.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 8443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/login", exchange ->
        {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
                form.put(field.replaceAll("=.*", ""), URLDecoder.decode(field.replaceAll("^[^=]*=?", ""), StandardCharsets.UTF_8));
            String known = accounts.getProperty(form.getOrDefault("email", ""));
            boolean accepted = known != null && known.equals(form.get("password"));
            System.out.println("Login of " + form.get("email") + " from " + form.get("device") + (accepted ? " accepted" : " refused"));
            respond(exchange, accepted ? 200 : 403, null);
        });
        server.createContext("/bundle", exchange ->
        {
            // HTTP dates hold whole seconds.
            long modified = bundle.lastModified() / 1000 * 1000;
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            DateTimeFormatter format = DateTimeFormatter.RFC_1123_DATE_TIME;
            exchange.getResponseHeaders().set("Last-Modified", format.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
            if (since != null && ZonedDateTime.parse(since, format).toInstant().toEpochMilli() >= modified)
                respond(exchange, 304, null);
            else
                respond(exchange, 200, Files.readAllBytes(bundle.toPath()));
        });
        server.start();
        System.out.println("Publisher stand-in on https://localhost:8443");
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null)
            exchange.getResponseBody().write(body);
        exchange.close();
    }
}
