/*
 * Declares the config loader's init call; the factory always builds a ConfigV3Impl from the given
 * URLs.
 */
package com.dalrolio.chatservice.config.impl;

public interface ConfigInterface {

    void initConfig();

    class Factory {
        public static ConfigInterface create(String[] urls) {
            return new ConfigV3Impl(urls);
        }
    }
}
