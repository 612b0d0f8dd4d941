/*
 * Gives the server-backed tests a common setup. Before each test it makes the app's HTTPS
 * connections trust the test certificate, selects MacDebug and starts a PortalServer on port 5001
 * with the seed data and a token lifetime of one hour; after each test it stops that server.
 * Result records one callback answer, and its await drives the main looper until the answer
 * arrives, so tests can call the asynchronous managers and services as if they blocked.
 */
package com.veltedor.MyAppAPI;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.PortalServer;

import static org.junit.Assert.assertNull;

/**
 * Base of the tests that run against the replacement server on https://localhost:5001/, which the
 * app reaches through its own MacDebug setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    /**
     * startServer replaces this field, so a subclass restarting with another lifetime must stop
     * the current server first to free the port.
     */
    protected PortalServer server;

    /** One callback's answer; subclass it per result type (ApiService reads the type argument). */
    public static class Result<T> implements ApiServiceCallback<T> {
        public T object;
        public ApiServiceErrorInfo error;
        public boolean done;

        @Override
        public void result(T object, ApiServiceErrorInfo error) {
            this.object = object;
            this.error = error;
            // Set after object and error, because await polls this flag alone.
            done = true;
        }

        public Result<T> await() throws Exception {
            TestHttps.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    public static class MemberResult extends Result<Member> implements ApiServiceCallback<Member> { }

    protected void startServer(long tokenLifetimeSeconds) throws Exception {
        // The seed file is resolved against the working directory the tests run from.
        server = new PortalServer(5001, TestHttps.KEYSTORE, "changeit", new File("stubs/server/seed.json"), tokenLifetimeSeconds);
        server.start();
    }

    @Before
    public void startPortal() throws Exception {
        TestHttps.trustLocalhost();
        // Must come before any request so the app builds its URLs for the local server.
        ApiConstants.Services.setApiEnvironment(ApiConstants.ApiEnvironment.MacDebug);
        startServer(3600);
    }

    @After
    public void stopPortal() {
        server.stop();
    }

    protected Member login(String email, String password, int organizationId) throws Exception {
        MemberResult result = new MemberResult();
        LoginManager.login(email, password, organizationId, result);
        // Fails the test on any login error before the member is handed to the caller.
        assertNull(result.await().error);
        return result.object;
    }
}
