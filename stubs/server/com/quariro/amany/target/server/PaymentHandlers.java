// The generic inquiry and payment of the backend replacement (GetInvoce, PayInvoice,
// getserviceCost): a quote from the service's cost and commission and the
// customer's bill (or the amount asked), and a payment that checks the SecretKey and the credit,
// deducts it and records the operation.
package com.quariro.amany.target.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import static com.quariro.amany.target.server.Backend.json;
import static com.quariro.amany.target.server.Backend.map;

class PaymentHandlers implements Backend.Group {

    static final String INVALID_SECRET = "Invalied SecretKey ";

    @Override
    public void register(Backend backend) {
        backend.on("POST", "/api/{version}/InqueryMobServices/GetInvoce", PaymentHandlers::inquiry);
        backend.on("POST", "/api/PaymentMobServices/PayInvoice", PaymentHandlers::pay);
        backend.on("POST", "/api/servicesapi/getserviceCost/{token}", PaymentHandlers::serviceCost);
    }

    static MockResponse error(String message) {
        return json(map("Response", "Error", "Message", message));
    }

    // Whole amounts without ".0", as the screens parse them with Integer or Double.
    static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // The amount owed to the provider: the customer's bill for billed services, else the amount
    // asked (shhipping_val, or the service's fixed amount), or the amount of the type asked.
    static Double amount(Backend.Call call, State.Service service, String serviceId) {
        if (service.billed) {
            JsonObject bill = call.state().bill(serviceId, call.field("Phone"));
            return bill == null ? null : bill.get("Amount").getAsDouble();
        }
        if (service.types.containsKey(call.query("shhipping_val"))) return service.types.get(call.query("shhipping_val"));
        double asked = number(call.query("shhipping_val"));
        return asked > 0 ? asked : service.amount;
    }

    // Body {AgentId, SecretKey, ServiceId[, Phone]} (JSON or form), query shhipping_val.
    static MockResponse inquiry(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET);
        String serviceId = call.field("ServiceId");
        State.Service service = call.state().services.get(serviceId);
        if (service == null) return error("Service Not Available");
        Double amount = amount(call, service, serviceId);
        if (amount == null) return error("No Invoice For This Number");
        double total = amount + service.cost;
        Map<String, Object> answer = map("Response", "Success", "Message", "",
                "AmountInServiceProvider", money(amount), "ServiceCost", money(service.cost),
                "Commission", money(service.commission), "EndUserPay", money(total),
                "BalancePayable", agent.credit >= total, "WillBeDeducted", money(total),
                "LasttCredit", money(agent.credit));
        for (Map.Entry<String, JsonElement> field : service.fields.entrySet()) answer.put(field.getKey(), field.getValue());
        if (service.billed) {
            for (Map.Entry<String, JsonElement> field : call.state().bill(serviceId, call.field("Phone")).entrySet()) {
                if (!field.getKey().equals("Amount")) answer.put(field.getKey(), field.getValue());
            }
        }
        return json(answer);
    }

    // Body {AgentId, SecretKey, ServiceId, Phone, AmountInServiceProvider, ActualAmount, Commission
    // [, Count]} (JSON or form): the amount is the server's own quote, times Count for cards.
    static MockResponse pay(Backend.Call call) {
        State state = call.state();
        State.Agent agent = state.agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET);
        String serviceId = call.field("ServiceId");
        State.Service service = state.services.get(serviceId);
        if (service == null) return error("Service Not Available");
        JsonObject bill = state.bill(serviceId, call.field("Phone"));
        boolean pending = bill != null && bill.has("InvoiceIsPending") && bill.get("InvoiceIsPending").getAsBoolean();
        // a pending invoice (Orange) is paid at the new value the agent priced (getserviceCost of
        // NewServiceId), an editable bill (TE Data, new WE) at the amount the agent sent
        Double amount = service.billed && !pending && !service.editable ? amount(call, service, serviceId) : (Double) number(call.field("AmountInServiceProvider"));
        if (amount == null) return error("No Invoice For This Number");
        int count = Math.max(1, (int) number(call.field("Count")));
        double total = (amount + service.cost) * count;
        if (amount <= 0) return error("Invalid Amount");
        if (agent.credit < total) return error("Credit Not Enough");
        if (service.cards != null && service.cards.size() < count) return error("Cards Out Of Stock");
        agent.credit -= total;
        String number = call.field("Phone");
        if (service.cards == null) {
            long invoiceId = state.recordOperation(agent.id, serviceId, number, amount * count, service.cost * count, service.commission * count, total);
            if (service.billed) state.bills.get(serviceId).remove(number);
            return json(map("Response", "Success", "Message", "Done", "InvoiceId", String.valueOf(invoiceId)));
        }
        // each card sold is its own operation, with its own InvoiceId, code and serial; the first
        // card at the top level, the further ones in CardCollection
        List<Object> sold = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JsonObject card = service.cards.remove(0);
            String invoiceId = String.valueOf(state.recordOperation(agent.id, serviceId, number, amount, service.cost, service.commission, amount + service.cost));
            State.Operation operation = state.operations.get(state.operations.size() - 1);
            operation.code = card.get("ChargeCode").getAsString();
            operation.serial = card.get("CardSerial").getAsString();
            card.addProperty("Response", "Success");
            card.addProperty("InvoiceId", invoiceId);
            card.addProperty("OperationNumber", invoiceId);
            sold.add(card);
        }
        JsonObject first = (JsonObject) sold.remove(0);
        Map<String, Object> answer = map("Response", "Success", "Message", "Done", "InvoiceId", first.get("InvoiceId").getAsString());
        answer.put("ChargeCode", first.get("ChargeCode").getAsString());
        answer.put("CardSerial", first.get("CardSerial").getAsString());
        answer.put("OperationNumber", first.get("InvoiceId").getAsString());
        answer.put("CardCollection", sold);
        answer.put("Paytype", "Direct");
        answer.put("NumberOfSuccessfulOperations", String.valueOf(count));
        answer.put("NumberOfUnSuccessfulOperations", "0");
        return json(answer);
    }

    // getserviceCost, body {usid, Amount, ServiceID}: the service's cost and commission, with no
    // "status" key.
    static MockResponse serviceCost(Backend.Call call) {
        State.Agent agent = call.state().agent(call.field("usid"));
        if (agent == null || !agent.secretKey.equals(call.param("token"))) return json(map("status", "tookeen not found"));
        State.Service service = call.state().services.get(call.field("ServiceID"));
        if (service == null) return json(map("status", "Service Not Available"));
        return json(map("Cost", service.cost, "returns", service.commission));
    }
}
