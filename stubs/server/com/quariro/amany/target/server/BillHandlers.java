// Endpoints of the backend replacement for education, wallets, bank, utilities, insurance and company invoices (ENDPOINTS.md).
package com.quariro.amany.target.server;

class BillHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
    }
}
