// Endpoints of the backend replacement for mobile jobs: the Mard lists of the Faka cards (Etisalat,
// Vodafone, Orange) and Vodafone's card types, GetNewOption a card service's provider, GetNewCard
// the charge-card values,
// GetNewLineMobileNumbers/OrderMobileNumber new SIM lines. Their data is
// stubs/server/data/mobile.json; bills, airtime, cards and Faka quote and pay through the generic
// GetInvoce/PayInvoice (PaymentHandlers) with the services of that file, the Etisalat bill (71)
// through EtisalatMob GetInvoice/PayInvoice (InternetHandlers).
package com.quariro.amany.target.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

import static com.quariro.amany.target.server.Backend.json;
import static com.quariro.amany.target.server.Backend.map;
import static com.quariro.amany.target.server.PaymentHandlers.INVALID_SECRET;
import static com.quariro.amany.target.server.PaymentHandlers.error;
import static com.quariro.amany.target.server.PaymentHandlers.money;

class MobileHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
        backend.on("GET", "/api/InqueryMobServices/Mard/{company}/ServiceList", MobileHandlers::mardList);
        backend.on("GET", "/api/InqueryMobServices/Mard/Vodafone/CardType/{Value}", MobileHandlers::mardCardTypes);
        backend.on("GET", "/api/InqueryMobServices/GetNewOption/{token}/{userID}/{ServiceID}", MobileHandlers::provider);
        backend.on("GET", "/api/InqueryMobServices/GetNewCard/{token}/{userID}/{ServiceID}/{provider}", MobileHandlers::cards);
        backend.on("GET", "/api/InqueryMobServices/GetNewLineMobileNumbers/{userID}/{token}/{company}", MobileHandlers::lines);
        backend.on("POST", "/api/PaymentMobServices/OrderMobileNumber", MobileHandlers::orderLine);
    }

    private static JsonObject data(Backend.Call call, String part) {
        return call.state().data("mobile").getAsJsonObject(part);
    }

    // Mard ServiceList of Etisalat, Vodafone or Orange: {ServiceList: [{Amount, Key, Value}]}.
    static MockResponse mardList(Backend.Call call) {
        JsonElement list = data(call, "mard").get(call.param("company").toLowerCase());
        return list == null ? json(404, map("Message", "No such company")) : json(map("ServiceList", list));
    }

    // Mard/Vodafone/CardType: the Vodafone card types of one charge value.
    static MockResponse mardCardTypes(Backend.Call call) {
        JsonElement list = data(call, "vodafoneCardTypes").get(call.param("Value"));
        return json(map("ServiceList", list == null ? new JsonArray() : list));
    }

    // GetNewOption: the provider of a card service {Response, Message, Data: {ServiceProviderId}}.
    static MockResponse provider(Backend.Call call) {
        if (call.state().agentBySecret(call.param("userID"), call.param("token")) == null) return error(INVALID_SECRET);
        JsonObject cards = data(call, "cards").getAsJsonObject(call.param("ServiceID"));
        if (cards == null) return error("Service Not Available");
        return json(map("Response", "Success", "Message", "", "Data", map("ServiceProviderId", cards.get("ServiceProviderId"))));
    }

    // GetNewCard: the service's card values {Response, Type, CardList: [{Key, Value}], Message}.
    static MockResponse cards(Backend.Call call) {
        if (call.state().agentBySecret(call.param("userID"), call.param("token")) == null) return error(INVALID_SECRET);
        JsonObject cards = data(call, "cards").getAsJsonObject(call.param("ServiceID"));
        if (cards == null) return error("Service Not Available");
        return json(map("Response", "Success", "Message", "", "Type", cards.get("Type"), "CardList", cards.get("CardList")));
    }

    // GetNewLineMobileNumbers: the company's free numbers with the price of a line and whether the
    // credit covers it.
    static MockResponse lines(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.param("userID"), call.param("token"));
        if (agent == null) return error(INVALID_SECRET);
        JsonObject lines = data(call, "lines").getAsJsonObject(call.param("company"));
        if (lines == null) return error("Company Not Found");
        double price = lines.get("Price").getAsDouble(), cost = lines.get("ServiceCost").getAsDouble();
        JsonArray numbers = new JsonArray();
        for (JsonElement line : lines.getAsJsonArray("Numbers")) {
            JsonObject item = line.getAsJsonObject().deepCopy();
            item.addProperty("CompanyType", call.param("company"));
            numbers.add(item);
        }
        return json(map("Response", "Success", "Message", "", "Price", money(price), "ServiceCost", money(cost),
                "Commission", money(lines.get("Commission").getAsDouble()), "EndUserPay", money(price + cost),
                "BalancePayable", agent.credit >= price + cost, "Data", numbers));
    }

    // OrderMobileNumber, body {NumberId, AgentId, SecretKey, CustomerName, NationalNumber,
    // SerialNumber}: books the number for the customer and deducts the line's price.
    static MockResponse orderLine(Backend.Call call) {
        State state = call.state();
        State.Agent agent = state.agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET);
        for (String field : new String[]{"CustomerName", "NationalNumber", "SerialNumber"}) {
            if (call.field(field) == null || call.field(field).trim().isEmpty()) return error(field + " Is Required");
        }
        for (String company : data(call, "lines").keySet()) {
            JsonObject lines = data(call, "lines").getAsJsonObject(company);
            JsonArray numbers = lines.getAsJsonArray("Numbers");
            for (int i = 0; i < numbers.size(); i++) {
                JsonObject line = numbers.get(i).getAsJsonObject();
                if (!line.get("Id").getAsString().equals(call.field("NumberId"))) continue;
                double price = lines.get("Price").getAsDouble(), cost = lines.get("ServiceCost").getAsDouble();
                if (agent.credit < price + cost) return error("Credit Not Enough");
                agent.credit -= price + cost;
                numbers.remove(i);
                long invoiceId = state.recordOperation(agent.id, "line-" + company, line.get("Number").getAsString(),
                        price, cost, lines.get("Commission").getAsDouble(), price + cost);
                return json(map("Response", "Success", "Message", "Done", "InvoiceId", String.valueOf(invoiceId)));
            }
        }
        return error("Number Not Available");
    }
}
