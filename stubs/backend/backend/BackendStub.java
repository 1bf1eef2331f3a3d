// Stand-in for the payment back-end, written for this project (not the real server).
// It serves, on 127.0.0.1 only, the SOAP 1.1 methods of com.zalnetor.HttpClient1 over HTTPS
// (port backend.http.port, default 18080, any path) and the TCP socket headers IEK, SSK, RGN,
// OTK and EMV (ports backend.request.port 31000 and backend.transaction.port 55000). State is
// kept in memory by Bank, seeded from backend.seed (default stubs/backend/seed.json).
// Its certificate, for 127.0.0.1, is made by keytool at start-up and trusted by this JVM as a
// device trusts its host's CA.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public final class BackendStub {

    static final String STARTED_PROPERTY = "backend.stub.started";
    // Test-visible state lives in system properties so that every class loader sees it.
    static final String OTP_PROPERTY = "backend.stub.otp.";
    static final String REVERSAL_PROPERTY = "backend.stub.reversals.";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private static Bank bank;
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });

    private BackendStub() {
    }

    public static int httpPort() {
        return Integer.getInteger("backend.http.port", 18080);
    }

    public static int requestPort() {
        return Integer.getInteger("backend.request.port", 31000);
    }

    public static int transactionPort() {
        return Integer.getInteger("backend.transaction.port", 55000);
    }

    /** The last OTP made by SendOTP for this terminal, or null. */
    public static String lastOtp(String tid) {
        return System.getProperty(OTP_PROPERTY + tid.trim().toUpperCase());
    }

    /** How many doReversal requests this terminal has sent since the stand-in started. */
    public static int reversalCount(String tid) {
        return Integer.parseInt(System.getProperty(REVERSAL_PROPERTY + tid.trim().toUpperCase(), "0"));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in: https://127.0.0.1:" + httpPort() + "/Service.asmx, sockets 127.0.0.1:"
                + requestPort() + " and 127.0.0.1:" + transactionPort());
        new CountDownLatch(1).await(); // runs until killed
    }

    /**
     * Starts the servers once per JVM (also across class loaders, through a system property). A
     * port already in use is taken as the stand-in already running there.
     */
    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED_PROPERTY) != null) return;
            Path seed = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
            try {
                bank = new Bank(seed);
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in: cannot read seed " + seed.toAbsolutePath() + ": " + e, e);
            }
            // Started from a daemon thread so that the HTTP server's own threads are daemons too.
            RuntimeException[] failure = new RuntimeException[1];
            Thread starter = new Thread(() -> {
                try {
                    bindAll();
                } catch (RuntimeException e) {
                    failure[0] = e;
                }
            }, "backend-stub-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) throw failure[0];
            System.setProperty(STARTED_PROPERTY, "true");
        }
    }

    private static void bindAll() {
        InetAddress lo = InetAddress.getLoopbackAddress();
        try {
            HttpsServer http = HttpsServer.create(new InetSocketAddress(lo, httpPort()), 50);
            http.setHttpsConfigurator(new HttpsConfigurator(tls()));
            http.createContext("/", BackendStub::handleHttp);
            http.setExecutor(POOL);
            http.start();
        } catch (BindException e) {
            alreadyRunning(httpPort());
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: HTTP port " + httpPort() + ": " + e, e);
        }
        for (int port : new int[] {requestPort(), transactionPort()}) {
            try {
                ServerSocket server = new ServerSocket(port, 50, lo);
                Thread t = new Thread(() -> acceptLoop(server), "backend-stub-tcp-" + port);
                t.setDaemon(true);
                t.start();
            } catch (BindException e) {
                alreadyRunning(port);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in: TCP port " + port + ": " + e, e);
            }
        }
    }

    /**
     * Makes a self-signed certificate for 127.0.0.1 and localhost with the JDK's keytool, and returns
     * the TLS context that serves it, made this JVM's default so that the app trusts it.
     */
    private static SSLContext tls() throws IOException {
        try {
            Path store = Files.createTempFile("backend-stub", ".p12");
            Files.delete(store); // keytool makes it
            String pass = "backend";
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "backend", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", pass)
                    .redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            Files.delete(store);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            SSLContext.setDefault(tls);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("backend stand-in: certificate: " + e, e);
        }
    }

    private static void alreadyRunning(int port) {
        System.err.println("backend stand-in: port " + port + " is in use; taking it as already running");
    }

    // ---------------------------------------------------------------- TCP

    private static void acceptLoop(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                POOL.execute(() -> handleSocket(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One message in (what arrives in one read, plus anything already queued), one reply out. */
    private static void handleSocket(Socket s) {
        try (s) {
            s.setSoTimeout(15000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            int n = in.read(buf);
            while (n > 0) {
                got.write(buf, 0, n);
                n = in.available() > 0 ? in.read(buf) : 0;
            }
            String msg = got.toString(StandardCharsets.UTF_8).trim();
            if (msg.isEmpty()) return;
            String reply = bank.socket(msg);
            OutputStream out = s.getOutputStream();
            out.write(reply.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // client went away; nothing to answer
        }
    }

    // ---------------------------------------------------------------- HTTP / SOAP

    private static void handleHttp(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (PrepaidMethods.serve(ex, bank)) return;
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, fault("soap:Client", "Only SOAP POST requests are served"));
                return;
            }
            Element method;
            try {
                method = methodElement(body);
            } catch (Exception e) {
                send(ex, 500, fault("soap:Client", "Malformed SOAP request: " + e.getMessage()));
                return;
            }
            String name = method != null ? method.getLocalName() : soapAction(ex);
            Map<String, String> props = new LinkedHashMap<>();
            if (method != null) {
                for (Node c = method.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c.getNodeType() == Node.ELEMENT_NODE) props.put(c.getLocalName(), c.getTextContent());
            }
            String reply = name == null ? null : bank.call(name, props);
            // A test can make the host process methods but lose their replies (the connection drops).
            if (name != null && Arrays.asList(System.getProperty("backend.noReply", "").split(",")).contains(name)) {
                return;
            }
            if (reply == null) {
                send(ex, 500, fault("soap:Client", "Unknown method: " + name));
                return;
            }
            send(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\">"
                    + "<soap:Body><" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
                    + escape(reply) + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
        } catch (RuntimeException e) {
            send(ex, 500, fault("soap:Server", String.valueOf(e)));
        }
    }

    /** The first element inside soap:Body (whatever the prefix), or null when there is none. */
    private static Element methodElement(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        Document doc = b.parse(new ByteArrayInputStream(body));
        NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
        if (bodies.getLength() == 0) return null;
        for (Node c = bodies.item(0).getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.ELEMENT_NODE) return (Element) c;
        return null;
    }

    private static String soapAction(HttpExchange ex) {
        String a = ex.getRequestHeaders().getFirst("SOAPAction");
        if (a == null) return null;
        a = a.replace("\"", "").trim();
        int slash = a.lastIndexOf('/');
        return slash >= 0 ? a.substring(slash + 1) : a;
    }

    private static String fault(String code, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange ex, int status, String xml) throws IOException {
        byte[] out = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
