// Endpoints of the backend replacement for online payments, TV channels, shop products and offers (ENDPOINTS.md).
package com.quariro.amany.target.server;

class OnlineHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
    }
}
