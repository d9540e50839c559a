package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the node: an HTTP server at the address and port of a launch-arguments file,
 * serving /sec_proto.txt and the two load-module jars that the file names. The jars are packed on
 * each request from the plain files in the node folder, with the product numbers and revisions
 * that the launch-arguments file holds at that moment.
 */
public class StandInNode {

    private static final Logger LOGGER = Logger.getLogger(StandInNode.class.getName());

    private final File launchArguments;
    private final File nodeDir;
    private final HttpServer server;

    public StandInNode(final File launchArguments, final File nodeDir) throws IOException {
        this.launchArguments = launchArguments;
        this.nodeDir = nodeDir;
        final Properties arguments = readArguments();
        server = HttpServer.create(new InetSocketAddress(arguments.getProperty("address"),
                Integer.parseInt(arguments.getProperty("httpPort"))), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /**
     * Usage: StandInNode LAUNCH_ARGUMENTS_FILE NODE_FOLDER
     */
    public static void main(final String[] args) throws IOException {
        new StandInNode(new File(args[0]), new File(args[1])).start();
    }

    public void start() {
        server.start();
        LOGGER.info("Node listening at " + server.getAddress());
    }

    public void stop() {
        server.stop(0);
    }

    private Properties readArguments() throws IOException {
        final Properties arguments = new Properties();
        try (InputStream in = new FileInputStream(launchArguments)) {
            arguments.load(in);
        }
        return arguments;
    }

    private void answer(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final Properties arguments = readArguments();
        byte[] body = null;
        if ("/sec_proto.txt".equals(path)) {
            body = Files.readAllBytes(new File(nodeDir, "sec_proto.txt").toPath());
        } else if (path.equals(arguments.getProperty("MOSHELL4EMCLI_FULL_NAME"))) {
            body = loadModule("moshell4emcli", arguments.getProperty("MOSHELL4EMCLI_CXC"),
                    arguments.getProperty("MOSHELL4EMCLI_REVISION"), "moshell", "emcli_install");
        } else if (path.equals(arguments.getProperty("MOSHELL3PP_FULL_NAME"))) {
            body = loadModule("moshell3ppbin", arguments.getProperty("MOSHELL3PP_CXC"),
                    arguments.getProperty("MOSHELL3PP_REVISION"), "moshell3ppbin.txt", null);
        }
        LOGGER.info(exchange.getRequestMethod() + " " + path + (body == null ? " not found" : " served"));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * A jar holding NAME.properties ("NAME=PRODUCT_NUMBER REVISION"), NAME.zip with the zipped
     * file, and the install script when there is one.
     */
    private byte[] loadModule(final String name, final String productNumber, final String revision, final String zipped,
            final String installScript) throws IOException {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            addEntry(out, zipped, Files.readAllBytes(new File(nodeDir, zipped).toPath()));
        }
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        final ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar, manifest)) {
            addEntry(out, name + ".properties", (name + "=" + productNumber + " " + revision + "\n").getBytes(StandardCharsets.UTF_8));
            addEntry(out, name + ".zip", zip.toByteArray());
            if (installScript != null) {
                addEntry(out, installScript, Files.readAllBytes(new File(nodeDir, installScript).toPath()));
            }
        }
        return jar.toByteArray();
    }

    private static void addEntry(final ZipOutputStream out, final String name, final byte[] content) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(content);
        out.closeEntry();
    }
}
