/*
 * Carries seven text fields of request details; InquiryCards holds it and hands it out through
 * getObj. Every member is an unchecked getter and setter pair.
 */
package com.quariro.amany.target.model.ChargeCards.InquiryCards;

public class Obj {
    private String SecretKey;
    /**
     * customerPhone is a separate field from Phone, so setting one leaves the other unchanged. Its
     * setter needs this. because the parameter shares the field's name.
     */
    private String customerPhone;
    private String Username;
    private String Phone;
    /**
     * IsRequestFromSubSystem is text, so checking it means a string comparison, not a boolean
     * test.
     */
    private String IsRequestFromSubSystem;
    private String AgentId;
    private String ServiceId;

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String secretKey) {
        SecretKey = secretKey;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getIsRequestFromSubSystem() {
        return IsRequestFromSubSystem;
    }

    public void setIsRequestFromSubSystem(String isRequestFromSubSystem) {
        IsRequestFromSubSystem = isRequestFromSubSystem;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String agentId) {
        AgentId = agentId;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    @Override
    public String toString()
    {
        // Prints all seven fields, SecretKey included, so logging this object writes that value
        // out as well.
        return "ClassPojo [SecretKey = "+SecretKey+", customerPhone = "+customerPhone+", Username = "+Username+", Phone = "+Phone+", IsRequestFromSubSystem = "+IsRequestFromSubSystem+", AgentId = "+AgentId+", ServiceId = "+ServiceId+"]";
    }
}
