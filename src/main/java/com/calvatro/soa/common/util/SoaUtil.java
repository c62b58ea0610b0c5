package com.calvatro.soa.common.util;

import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ApplicationContext;

public class SoaUtil {
    /** The port the web server listens on: the one it got where server.port=0. */
    public static int getRunningPort(ApplicationContext context) {
        // The cast fails with ClassCastException when the context runs no embedded web server.
        return ((WebServerApplicationContext) context).getWebServer().getPort();
    }
}
