package com.calvatro.soa.common.config;

import org.springframework.core.env.PropertyResolver;
import org.springframework.core.env.StandardEnvironment;

/** The framework's osoa.* settings, from system properties and environment variables. */
public class ProperitesContainer {
    public static PropertyResolver provider() {
        // A new environment on every call, so each call reads the current system properties and
        // environment variables.
        return new StandardEnvironment();
    }
}
