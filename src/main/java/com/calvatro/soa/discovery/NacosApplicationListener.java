/*
 * Waits until the Spring application is fully ready, then sets the Nacos registration port from
 * the ready context via SoaUtil and starts Nacos auto registration, so the instance registers with
 * that port.
 */
package com.calvatro.soa.discovery;

import com.alibaba.cloud.nacos.registry.NacosAutoServiceRegistration;
import com.alibaba.cloud.nacos.registry.NacosRegistration;
import com.calvatro.soa.common.util.SoaUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;

public class NacosApplicationListener  implements ApplicationListener<ApplicationReadyEvent> {

    @Autowired
    private NacosRegistration registration;
    @Autowired
    private NacosAutoServiceRegistration nacosAutoServiceRegistration;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
        registration.setPort(SoaUtil.getRunningPort(applicationReadyEvent.getApplicationContext()));

        // Runs after setPort so that registration uses the port just set.
        nacosAutoServiceRegistration.start();
    }
}
