package com.welrotia.jucaihu;

import com.welrotia.jucaihu.helper.HttpHelper;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.nio.file.Files;

import sync.SyncServer;

/** Tests of the jobs that talk to the web service, run against the stand-in on 127.0.0.1. */
public abstract class ServiceTest extends AppTest {

    SyncServer server;
    File apk;

    @Before
    public void service() throws Exception {
        apk = File.createTempFile("jucaihu", ".apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4, 42});
        server = new SyncServer(apk, 50).start(0);
        HttpHelper.HOST = "http://127.0.0.1:" + server.port() + "/";
    }

    @After
    public void stopService() {
        server.stop();
        apk.delete();
    }
}
