package com.calvatro.soa.discovery;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.*;
import org.springframework.core.env.*;

class NacosServiceDiscoveryTest {
    private final StandardEnvironment environment = new StandardEnvironment();

    @AfterEach
    void clearSettings() {
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("osoa."));
    }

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
    void setsNacosPropertiesOnceAheadOfOtherSources() {
        environment.getPropertySources().addFirst(new MapPropertySource("app", Map.of("spring.application.name", "orders",
                "spring.cloud.nacos.discovery.group", "other", "osoa.discovery.host", "10.1.2.3", "osoa.discovery.metadata.zone", "east")));
        setUp("serverAddr", "a:1", "namespace", "dev", "group", "shop", "username", "nacos", "password", "secret");
        setUp("serverAddr", "b:2", "group", "other");
        Map.of("service", "orders", "server-addr", "a:1", "namespace", "dev", "group", "shop", "username", "nacos", "password",
                "secret", "ip", "10.1.2.3", "metadata.zone", "east").forEach((name, value) -> assertEquals(value, nacos(name), name));
    }

    @Test
    void requiresServerAddressDefaultsGroupAndHostAndPairsCredentials() {
        assertThrows(IllegalArgumentException.class, () -> setUp("serverAddr", " "));
        setUp("serverAddr", "a:1", "group", " ", "username", "nacos");
        assertEquals(NacosServiceDiscovery.DEFAULT_GROUP, nacos("group"));
        assertNotNull(nacos("ip"));
        assertNull(nacos("username"));
        assertNull(nacos("password"));
    }
}
