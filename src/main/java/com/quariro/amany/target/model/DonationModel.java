/*
 * Plain pair of a display name and a service id, both strings, with getters and setters and no
 * logic.
 */
package com.quariro.amany.target.model;

public class DonationModel {
    private String name;
    private String serviceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
