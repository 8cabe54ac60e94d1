// Endpoints of the backend replacement for donations, government services and classified ads (ENDPOINTS.md).
package com.quariro.amany.target.server;

class GovernmentHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
    }
}
