/*
 * Declares the switch loader's init call; the factory always builds a SwitchV3Impl from the given
 * URLs.
 */
package com.dalrolio.chatservice.gswitch.impl;

public interface SwitchInterface {

    void init();

    class Factory {
        public static SwitchInterface create(String[] urls) {
            return new SwitchV3Impl(urls);
        }
    }
}
