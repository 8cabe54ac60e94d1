// Endpoints of the backend replacement for the agent's menu (reports, tickets, credit, agents, receipts) (ENDPOINTS.md).
package com.quariro.amany.target.server;

class AgentHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
    }
}
