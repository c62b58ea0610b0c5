/*
 * Starts the app with NacosServiceDiscovery writing its settings into the environment, then lists
 * through Ribbon the servers known under the app's own name and prints each with its metadata.
 */
package com.calvatro.soa.example;

import com.calvatro.soa.discovery.NacosServiceDiscovery;
import com.netflix.loadbalancer.Server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.cloud.netflix.ribbon.SpringClientFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;

/** Plays the framework: sets up the environment, runs the app, prints its servers. */
@SpringBootApplication
public class DiscoveryExample {
    public static void main(String[] args) {
        run(args);
    }

    public static ConfigurableApplicationContext run(String... args) {
        NacosServiceDiscovery discovery = new NacosServiceDiscovery();
        SpringApplication application = new SpringApplication(DiscoveryExample.class);
        // The environment-prepared event fires before the context and its beans exist, so settings
        // written here are seen by auto-configuration.
        application.addListeners((ApplicationListener<ApplicationEnvironmentPreparedEvent>) event
                -> discovery.setEnvironmentProperties(event.getEnvironment()));
        ConfigurableApplicationContext context = application.run(args);
        String name = context.getEnvironment().getProperty("spring.application.name");
        for (Server server : context.getBean(SpringClientFactory.class).getLoadBalancer(name).getAllServers()) {
            System.out.println(name + " " + server.getHostPort() + " " + discovery.getMetadata(server));
        }
        // Returned still open; closing it is left to the caller, as the test does to check
        // deregistration.
        return context;
    }
}
