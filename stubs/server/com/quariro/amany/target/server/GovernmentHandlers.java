// Endpoints of the backend replacement for donations, government services and classified ads.
// The quotes are the generic GetInvoce (PaymentHandlers); the payments here check the SecretKey
// and the credit, deduct the service's fee (or the amount given) plus its cost, record the
// operation and answer its InvoiceId.
package com.quariro.amany.target.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import okhttp3.mockwebserver.MockResponse;

import static com.quariro.amany.target.server.Backend.json;
import static com.quariro.amany.target.server.Backend.map;
import static com.quariro.amany.target.server.PaymentHandlers.error;
import static com.quariro.amany.target.server.PaymentHandlers.number;

class GovernmentHandlers implements Backend.Group {

    // What these pay endpoints' callers test for (no trailing space, unlike PayInvoice).
    static final String INVALID_SECRET = "Invalied SecretKey";

    @Override
    public void register(Backend backend) {
        backend.on("GET", "/api/InqueryMobServices/DonationsList/{token}/{userID}", GovernmentHandlers::charities);
        backend.on("GET", "/api/InqueryMobServices/ServiceInDonations/{ServiceProviderID}/{token}/{userID}", GovernmentHandlers::causes);
        backend.on("POST", "/api/PaymentMobServices/Donations/{ServiceID}/Pay",
                call -> pay(call, call.param("ServiceID"), number(call.field("ServiceAmount")), call.field("Phone")));
        backend.on("POST", "/api/PaymentMobServices/Advertisement/{ServiceID}/Pay", call -> pay(call, call.param("ServiceID"),
                number(call.field("ActualAmount")) - cost(call, call.param("ServiceID")), call.field("Phone")));
        fee(backend, "ExternalDocumentationOfBirthCertificates", "15");
        fee(backend, "Extractsuccessstatement", "16");
        fee(backend, "ExtractMechanicalBirthCertificate", "20");
        fee(backend, "ExtractMechanicalDeathCertificate", "13");
        fee(backend, "ExtractPossibleDivorce", "14");
        fee(backend, "Pay_Passport", "11");
        fee(backend, "ExtractNationalNumber", "21");
        // The first-birth path also takes the marriage record's body (frg_mechnical_marriage posts
        // there): a body naming the husband is a marriage record (19), else a first birth (18).
        backend.on("POST", "/api/PaymentMobServices/ExtractFirstBirthCertificate",
                call -> pay(call, call.field("HusbandisName") != null ? "19" : "18", 0, customer(call)));
    }

    // A fixed-fee government service: the server's own fee (by Type for the national ID card).
    private static void fee(Backend backend, String path, String serviceId) {
        backend.on("POST", "/api/PaymentMobServices/" + path, call -> pay(call, serviceId, 0, customer(call)));
    }

    // The customer's number the operation is recorded under.
    private static String customer(Backend.Call call) {
        for (String name : new String[]{"NationalNumber", "TheNationalNumberOfTheHusband", "Key3"}) {
            if (call.field(name) != null) return call.field(name);
        }
        return call.field("Phone");
    }

    private static double cost(Backend.Call call, String serviceId) {
        State.Service service = call.state().services.get(serviceId);
        return service == null ? 0 : service.cost;
    }

    // Pays the service's fixed fee, or the fee of the Type sent, or else the amount given.
    static MockResponse pay(Backend.Call call, String serviceId, double given, String number) {
        State state = call.state();
        State.Agent agent = state.agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET);
        State.Service service = state.services.get(serviceId);
        if (service == null) return error("Service Not Available");
        Double typed = service.types.get(call.field("Type"));
        double amount = typed != null ? typed : service.amount > 0 ? service.amount : given;
        if (amount <= 0) return error("Invalid Amount");
        Long invoiceId = state.charge(agent, serviceId, number, amount);
        if (invoiceId == null) return error("Credit Not Enough");
        return json(map("Response", "Success", "Message", "Done", "InvoiceId", String.valueOf(invoiceId)));
    }

    private static State.Agent agent(Backend.Call call) {
        return call.state().agentBySecret(call.param("userID"), call.param("token"));
    }


    // DonationsList: the charities of the provider list.
    static MockResponse charities(Backend.Call call) {
        if (agent(call) == null) return error(PaymentHandlers.INVALID_SECRET);
        return json(map("Response", "Success", "Message", "", "List", call.state().data("government").get("charities")));
    }

    // ServiceInDonations: one charity's causes; their ServiceId is the cType of the payment.
    static MockResponse causes(Backend.Call call) {
        if (agent(call) == null) return error(PaymentHandlers.INVALID_SECRET);
        for (JsonElement charity : call.state().data("government").getAsJsonArray("charities")) {
            JsonObject provider = charity.getAsJsonObject();
            if (provider.get("ServicePrviderId").getAsString().equals(call.param("ServiceProviderID"))) {
                return json(map("Response", "Success", "Message", "", "ServiceList", provider.get("causes")));
            }
        }
        return error("No Causes For This Charity");
    }
}
