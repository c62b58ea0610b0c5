/*
 * Drives NacosServiceDiscovery through osoa.discovery.nacos.* system properties and checks the
 * spring.cloud.nacos.discovery.* keys it writes, plus a full run against a stub Nacos server
 * started as a Python process. The osoa.* system properties are removed after each test, since
 * they are global to the JVM.
 */
package com.calvatro.soa.discovery;

import static org.junit.jupiter.api.Assertions.*;

import com.calvatro.soa.example.DiscoveryExample;
import java.net.URL;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.*;
import org.springframework.core.env.*;

@ExtendWith(OutputCaptureExtension.class)
class NacosServiceDiscoveryTest {
    private final StandardEnvironment environment = new StandardEnvironment();

    @AfterEach
    void clearSettings() {
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("osoa."));
    }

    /**
     * Takes name and value pairs, so ("group", "shop") sets osoa.discovery.nacos.group=shop; an
     * odd count fails on the missing value.
     */
    private void setUp(String... settings) {
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty("osoa.discovery.nacos." + settings[i], settings[i + 1]);
        }
        new NacosServiceDiscovery().setEnvironmentProperties(environment);
    }

    private String nacos(String name) {
        return environment.getProperty("spring.cloud.nacos.discovery." + name);
    }

    @Test
    void registersWithMetadataAndDeregisters(CapturedOutput output) throws Exception {
        var server = new ProcessBuilder("python3", "stubs/nacos_server.py", "0").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            var address = new Scanner(server.getInputStream()).nextLine().replaceAll(".* ", "");
            setUp("serverAddr", address, "namespace", "dev", "group", "shop");
            // The command-line group x is expected to lose to the osoa group shop, since the list
            // query below asks for shop@@orders.
            var context = DiscoveryExample.run("--server.port=0", "--spring.application.name=orders", "--osoa.discovery.host=127.0.0.1",
                    "--osoa.discovery.metadata.zone=east", "--spring.cloud.nacos.discovery.group=x");
            assertNotNull(context.getBean(NacosApplicationListener.class));
            var port = context.getEnvironment().getProperty("local.server.port");
            var list = new URL("http://" + address + "/nacos/v1/ns/instance/list?namespaceId=dev&serviceName=shop@@orders");
            assertTrue(new String(list.openStream().readAllBytes()).contains(": " + port));
            assertTrue(output.getOut().matches("(?s).*orders 127.0.0.1:" + port + " \\{[^\\n]*zone=east.*"));
            context.close();
            // After close the instance list ends in an empty array, meaning this instance was
            // deregistered.
            assertTrue(new String(list.openStream().readAllBytes()).endsWith("[]}"));
        } finally {
            server.destroy();
        }
    }

    @Test
    void requiresAddressDefaultsPairsCredentialsOnce() {
        assertThrows(IllegalArgumentException.class, () -> setUp("serverAddr", " "));
        setUp("serverAddr", "a:1", "group", " ", "username", "nacos");
        // Second call on the same environment: the asserts expect group to stay the default set
        // from the first call's blank group rather than other, and a lone username without
        // password to be dropped.
        setUp("group", "other");
        assertEquals(NacosServiceDiscovery.DEFAULT_GROUP, nacos("group"));
        assertNotNull(nacos("ip"));
        assertNull(nacos("username"));
    }
}
