// Endpoints of the backend replacement for mobile jobs (airtime, charge cards, Faka, new lines) (ENDPOINTS.md).
package com.quariro.amany.target.server;

class MobileHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
    }
}
