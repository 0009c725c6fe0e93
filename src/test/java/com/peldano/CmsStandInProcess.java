/*
 * Runs the test CMS server once per JVM as a child java process and talks to its control paths
 * over HTTPS. start first copies the sample data so tests may alter the copy, then launches the
 * process and echoes its output until a ready line appears. A daemon thread then keeps draining
 * that output into a request log. received and reset need start to have run.
 */
package com.peldano;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs the CMS stand-in (stubs/cms) as its own process, once per test JVM, on config.json's cms_url
 * (https://localhost:8443), and on 443 for the self-tests' https://dev.campus-service.example (stubs/cms/hosts),
 * on a copy of the sample data (DATA: a test may change it while the stand-in runs),
 * and reads back what the app sent it.
 */
public final class CmsStandInProcess {
    public static final String URL = "https://localhost:8443";
    public static final File DATA = new File("target/cms-stand-in/data");
    /**
     * Null until start succeeds in launching; being non-null is what makes later start calls
     * return at once.
     */
    private static Process process;

    public static synchronized void start() throws IOException {
        if (process != null) {
            return;
        }
        // Files are overwritten on each copy, but files already under DATA that the sample lacks
        // are left in place.
        copy(new File("stubs/cms/data"), DATA);
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // The java launcher runs the single source file directly. Merging stderr into stdout lets
        // one reader see both errors and the ready line.
        process = new ProcessBuilder(java, "stubs/cms/CmsStandIn.java", DATA.getPath(), "8443,443",
                "target/cms-stand-in/keystore.p12").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // A null line means the process closed its output before reporting ready.
        while ((line = output.readLine()) != null && !line.startsWith("CMS stand-in ready")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IOException("The CMS stand-in did not start (are ports 8443 and 443 free?)");
        }
        PrintWriter log = new PrintWriter(new FileWriter("target/cms-stand-in/requests.log"), true);
        // The same buffered reader is drained, so no output it already read ahead is lost; daemon
        // status keeps this thread from holding the JVM open.
        Thread drain = new Thread(() -> output.lines().forEach(log::println));
        drain.setDaemon(true);
        drain.start();
        call("POST", "/__stand-in/reset");
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** What the stand-in kept of the app's requests, as JSON. */
    public static String received() throws IOException {
        return call("GET", "/__stand-in/received");
    }

    public static void reset() throws IOException {
        call("POST", "/__stand-in/reset");
    }

    private static String call(String method, String path) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole body one token; an empty body yields "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
