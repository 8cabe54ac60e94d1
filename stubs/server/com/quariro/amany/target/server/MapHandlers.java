// Endpoints of the backend replacement for maps (the shop's position and nearby points of sale) (ENDPOINTS.md).
package com.quariro.amany.target.server;

class MapHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
    }
}
