/*
 * Contract for a discovery backend: register and deregister this instance from its context and
 * settings, push backend settings into the environment, and read metadata from a load-balancer
 * server.
 */
package com.calvatro.soa.discovery;

import com.calvatro.soa.cloud.discovery.properties.DiscoveryClientProperties;
import com.netflix.loadbalancer.Server;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

public interface ServiceDiscovery {
    void registerService(ApplicationContext applicationContext, DiscoveryClientProperties properties);

    void deregisterService(ApplicationContext applicationContext, DiscoveryClientProperties properties);

    void setEnvironmentProperties(ConfigurableEnvironment environment);

    Map<String, String> getMetadata(Server server);
}
