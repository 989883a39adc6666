package com.privelio.twelfthapp;

import com.bumptech.glide.Glide;
import com.privelio.twelfthapp.backend.BackendServer;
import com.privelio.twelfthapp.host.AppHost;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the app under Robolectric against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static and shared by every test class in the JVM, so numbers never repeat within a run.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger();
    protected BackendServer server;

    @Before
    public void startBackend() throws IOException {
        server = AppHost.startServer();
        // Each test starts with maintenance off, so one test's setting does not carry into the
        // next.
        server.setMaintenance(false);
    }

    @After
    public void tearDown() {
        // Releases Glide's process-wide instance so the next test builds a fresh one.
        Glide.tearDown();
    }

    /** A mobile number no other test has used in this run. */
    protected static String newMobile() {
        // "98" plus the counter padded to eight digits gives ten digits; the third call gives
        // "9800000003".
        return "98" + String.format("%08d", MOBILES.incrementAndGet());
    }
}
