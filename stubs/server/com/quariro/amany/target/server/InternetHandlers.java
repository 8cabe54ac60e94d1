// Endpoints of the backend replacement for internet and landline jobs (ENDPOINTS.md).
package com.quariro.amany.target.server;

class InternetHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
    }
}
