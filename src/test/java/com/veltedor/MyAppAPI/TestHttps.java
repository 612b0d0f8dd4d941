package com.veltedor.MyAppAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The build's self-signed localhost certificate (made by keytool in the pom) for test servers on
 * https://localhost:5001/, and a wait that lets AsyncTask results reach the main looper.
 */
public final class TestHttps {
    /**
     * The build writes this into test-classes, so the tests need that build step to have run.
     */
    public static final File KEYSTORE = new File("target/test-classes/localhost.p12");

    public static SSLContext serverContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            // The same password unlocks the store and, below, the key entry.
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only the key side is set; the server asks no client certificate, and null takes the
        // default random source.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The app's plain HttpURLConnection then trusts the test certificate, as a device that installed it would. */
    public static void trustLocalhost() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) makes an empty store, so the localhost certificate is the only one
        // trusted.
        trust.load(null, null);
        try (InputStream in = new FileInputStream("target/test-classes/localhost.crt")) {
            trust.setCertificateEntry("localhost", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        // This sets the default for the whole process and applies to connections opened
        // afterwards, including the test's own URL.openStream.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** Runs the main looper until the condition holds (requests run on AsyncTask's real threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Waits are capped at 15 seconds.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Idling runs tasks posted to the main looper, where AsyncTask results and callbacks
            // are delivered. Without it, done never turns true.
            shadowOf(getMainLooper()).idle();
            // The sleep gives the background threads time between polls.
            Thread.sleep(10);
        }
    }
}
