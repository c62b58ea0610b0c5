/*
 * Prepares discovery settings from the environment: binds them onto the given properties, fills a
 * missing host from this machine's network interfaces, and hands back the metadata map.
 */
package com.calvatro.soa.discovery;

import com.calvatro.soa.cloud.discovery.properties.DiscoveryClientProperties;

import java.util.Map;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.cloud.commons.util.InetUtils;
import org.springframework.cloud.commons.util.InetUtilsProperties;
import org.springframework.core.env.ConfigurableEnvironment;

public class ServiceDiscoveryUtils {
    /** Binds osoa.discovery.* onto the properties, a missing host taken from this machine; returns the metadata. */
    public static Map<String, String> getMetadata(ConfigurableEnvironment environment, DiscoveryClientProperties properties) {
        // Binds into the existing object, so keys such as osoa.discovery.metadata.zone land in its
        // metadata map.
        Binder.get(environment).bind("osoa.discovery", Bindable.ofInstance(properties));
        if (properties.getHost() == null) {
            // InetUtils is closed after the lookup; the first non-loopback address found becomes
            // the host.
            try (InetUtils inetUtils = new InetUtils(new InetUtilsProperties())) {
                properties.setHost(inetUtils.findFirstNonLoopbackHostInfo().getIpAddress());
            }
        }
        return properties.getMetadata();
    }
}
