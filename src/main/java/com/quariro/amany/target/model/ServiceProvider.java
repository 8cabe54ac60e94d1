/*
 * Pairs a provider name with servicePrviderId, both strings and null until set, with getters and
 * setters and no logic.
 */
package com.quariro.amany.target.model;

public class ServiceProvider {
    private String name;
    private String servicePrviderId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServicePrviderId() {
        return servicePrviderId;
    }

    public void setServicePrviderId(String servicePrviderId) {
        this.servicePrviderId = servicePrviderId;
    }
}
