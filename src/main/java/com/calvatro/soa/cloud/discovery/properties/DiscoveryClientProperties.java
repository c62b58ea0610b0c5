/*
 * Holds the host and metadata this instance registers with; both are filled by binding
 * osoa.discovery.*.
 */
package com.calvatro.soa.cloud.discovery.properties;

import java.util.HashMap;
import java.util.Map;

/** This instance's discovery settings, bound from osoa.discovery.*. */
public class DiscoveryClientProperties {
    private String host;
    /**
     * Final and handed out as is, so the binder and callers fill this same map.
     */
    private final Map<String, String> metadata = new HashMap<>();

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }
}
