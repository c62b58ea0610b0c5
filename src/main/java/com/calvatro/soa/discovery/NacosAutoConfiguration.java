/*
 * Exposes the Nacos ready-event listener as a Spring bean so it receives ApplicationReadyEvent and
 * triggers registration.
 */
package com.calvatro.soa.discovery;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class NacosAutoConfiguration {
    @Bean
    public NacosApplicationListener getNacosApplicationListener(){
        return new NacosApplicationListener();
    }
}
