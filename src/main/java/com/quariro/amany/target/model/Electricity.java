/*
 * Plain pair of a service id and a service name, both strings and null until set; the class has no
 * logic.
 */
package com.quariro.amany.target.model;

public class Electricity {
    private String serviceId;
    private String serviceName;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
