/*
 * Implements ServiceDiscovery for Nacos by turning osoa.discovery.nacos.* settings, read through
 * ProperitesContainer, into spring.cloud.nacos.discovery.* properties that go in front of all
 * other property sources so Spring Cloud Nacos picks them up. Registration and deregistration are
 * empty because Spring Cloud handles them. The private getters supply the namespace, the group
 * (DEFAULT_GROUP when blank) and a required server address, all used by setEnvironmentProperties.
 * Metadata lookup casts a load-balancer Server to NacosServer, so it expects servers from the
 * Nacos Ribbon integration.
 */
package com.calvatro.soa.discovery;

import com.alibaba.cloud.nacos.ribbon.NacosServer;
import com.netflix.loadbalancer.Server;
import com.calvatro.soa.cloud.discovery.properties.DiscoveryClientProperties;
import com.calvatro.soa.common.config.ProperitesContainer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

public class NacosServiceDiscovery implements ServiceDiscovery {
    private static final Logger log = LoggerFactory.getLogger(NacosServiceDiscovery.class);

    public static final String DEFAULT_GROUP = "DEFAULT_GROUP";

    @Override
    public void registerService(ApplicationContext applicationContext, DiscoveryClientProperties properties) {
        // 交由nacos spring cloud自行处理注册逻辑
    }

    private String getNacosNamespace() {
        return ProperitesContainer.provider().getProperty("osoa.discovery.nacos.namespace");
    }

    private String getNacosGroup() {
        String result = ProperitesContainer.provider().getProperty("osoa.discovery.nacos.group");
        return StringUtils.isBlank(result) ? DEFAULT_GROUP : result;
    }
    /**
     * A blank or absent address throws IllegalArgumentException, which aborts
     * setEnvironmentProperties before any source is added.
     */
    private String getNacosUrl() {
        String result = ProperitesContainer.provider().getProperty("osoa.discovery.nacos.serverAddr");
        if (StringUtils.isBlank(result)) {
            throw new IllegalArgumentException("nacos地址不能为空");
        }
        return result;
    }

    @Override
    public void deregisterService(ApplicationContext applicationContext, DiscoveryClientProperties properties) {
        // 由spring cloud自行处理逻辑
    }

    @Override
    public void setEnvironmentProperties(ConfigurableEnvironment environment) {
        PropertySource<?> discoveryEnvironment = environment.getPropertySources().get("soaServiceDiscoveryEnvironment");
        if (discoveryEnvironment != null) { // 只处理一次即可
            return;
        }
        Map<String, Object> source = new HashMap<>();
        source.put("spring.cloud.nacos.discovery.service", environment.getProperty("spring.application.name"));
        source.put("spring.cloud.nacos.discovery.server-addr", getNacosUrl());
        source.put("spring.cloud.nacos.discovery.namespace", getNacosNamespace());
        source.put("spring.cloud.nacos.discovery.group", getNacosGroup());

        // Credentials are added only when both are non-blank; a lone username or password is
        // dropped.
        String username = ProperitesContainer.provider().getProperty("osoa.discovery.nacos.username");
        String password = ProperitesContainer.provider().getProperty("osoa.discovery.nacos.password");
        if(org.apache.commons.lang.StringUtils.isNotBlank(username) && org.apache.commons.lang.StringUtils.isNotBlank(password)){
            source.put("spring.cloud.nacos.discovery.username", username);
            source.put("spring.cloud.nacos.discovery.password", password);
        }
        // The property source wraps the same map, so entries put into source after this line still
        // appear in it.
        MapPropertySource propertySource = new MapPropertySource("soaServiceDiscoveryEnvironment", source);

        DiscoveryClientProperties properties = new DiscoveryClientProperties();
        Map<String, String> metadata = ServiceDiscoveryUtils.getMetadata(environment, properties);
        for (Map.Entry<String, String> entry: metadata.entrySet()) {
            source.put("spring.cloud.nacos.discovery.metadata." + entry.getKey(), entry.getValue());
        }
        // The host is read after getMetadata has received properties, so any host that call sets
        // is the one used.
        source.put("spring.cloud.nacos.discovery.ip", properties.getHost());

        // addFirst gives these values precedence over every other source, including the
        // application's own files.
        environment.getPropertySources().addFirst(propertySource);
    }

    @Override
    public Map<String, String> getMetadata(Server server) {
        // Any Server that is not a NacosServer fails here with ClassCastException.
        NacosServer nacosServer = (NacosServer) server;
        return nacosServer.getMetadata();
    }
}
