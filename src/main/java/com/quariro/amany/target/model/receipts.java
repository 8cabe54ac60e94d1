/*
 * Read-only holder for one receipt's agent id, name, order number, photo and value, all kept as
 * strings; the class itself sets none of them.
 */
package com.quariro.amany.target.model;

public class receipts {
    private String agentId;
    private String name;
    private String orderNo;
    private String photo;
    private String value;

    public String getAgentId() {
        return agentId;
    }

    public String getName() {
        return name;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPhoto() {
        return photo;
    }

    public String getValue() {
        return value;
    }
}
