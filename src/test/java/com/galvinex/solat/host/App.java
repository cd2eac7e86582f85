package com.galvinex.solat.host;

import backend.BackendServer;

import csu.org.dependency.volley.DefaultApplication;

import org.junit.rules.ExternalResource;

/**
 * A test's app: the backend stand-in on this machine, the app pointed at it through its setting, and
 * the host that drives the app.
 */
public class App extends ExternalResource {
    public BackendServer server;
    public Host host;

    @Override
    protected void before() throws java.io.IOException {
        server = BackendServer.start(0);
        System.setProperty(DefaultApplication.SERVER_PROPERTY, server.url());
        host = new Host();
    }

    @Override
    protected void after() {
        System.clearProperty(DefaultApplication.SERVER_PROPERTY);
        server.stop();
    }
}
