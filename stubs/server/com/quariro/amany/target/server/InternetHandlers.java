// Endpoints of the backend replacement for internet and landline jobs: Etisalat bills (services 36
// with a governorate, 71 without), TE Data distributor renewal (33, with vouchers), TE Data
// gigabyte packages, pending proforma (60), WE package change (34), new landline request, and the
// providers (GetServicesProvider), package list and AddNewContract of new internet contracts.
// Seed: stubs/server/data/internet.json; bills of services 1, 2, 3, 8, 36, 60, 71, ... live in the
// shared bills table, keyed "gov-number" (Etisalat mobile 71: the number alone).
package com.quariro.amany.target.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import static com.quariro.amany.target.server.Backend.json;
import static com.quariro.amany.target.server.Backend.map;
import static com.quariro.amany.target.server.PaymentHandlers.INVALID_SECRET;
import static com.quariro.amany.target.server.PaymentHandlers.money;
import static com.quariro.amany.target.server.PaymentHandlers.number;

class InternetHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
        backend.on("POST", "/api/EtisalatMob/GetInvoice", InternetHandlers::etisalatInquiry);
        backend.on("POST", "/api/EtisalatMob/PayInvoice", InternetHandlers::etisalatPay);
        backend.on("POST", "/api/DisterMob/GetRenewInvoice", InternetHandlers::renewInquiry);
        backend.on("POST", "/api/DisterMob/PayRenewInvoice", InternetHandlers::renewPay);
        backend.on("POST", "/api/DisterMob/PayPendingProforma", InternetHandlers::proformaPay);
        backend.on("GET", "/api/InqueryServices/GetTeDataPackages/{token}/{userID}/{gov}/{phone}", InternetHandlers::gigaPackages);
        backend.on("POST", "/api/UpgradDowngrad/GetStep1", InternetHandlers::upDownStep1);
        backend.on("POST", "/api/UpgradDowngrad/GetStep3", InternetHandlers::upDownStep3);
        backend.on("POST", "/api/UpgradDowngrad/Pay", InternetHandlers::upDownPay);
        backend.on("POST", "/api/NewLandLine/Add", InternetHandlers::newLandLine);
        backend.on("GET", "/api/GetServicesProvider/{userID}/{token}", InternetHandlers::providers);
        backend.on("GET", "/api/GetServicePackages/{id}/{userID}/{token}", InternetHandlers::packages);
        backend.on("POST", "/api/AddNewContract", InternetHandlers::addContract);
    }

    private static JsonObject data(Backend.Call call) {
        return call.state().data("internet");
    }

    private static State.Agent agent(Backend.Call call, String secretKeyField) {
        return call.state().agentBySecret(call.field("AgentId"), call.field(secretKeyField));
    }


    // ---- Etisalat fixed-line DSL (36, key gov-phone) and mobile (71, Gov "") bills.

    private static String etisalatService(Backend.Call call) {
        return call.field("Gov") == null || call.field("Gov").isEmpty() ? "71" : "36";
    }

    private static String etisalatNumber(Backend.Call call) {
        String gov = call.field("Gov");
        return gov == null || gov.isEmpty() ? call.field("Phone") : gov + "-" + call.field("Phone");
    }

    static MockResponse etisalatInquiry(Backend.Call call) {
        if (agent(call, "SecretKey") == null) return PaymentHandlers.error(INVALID_SECRET);
        JsonObject bill = call.state().bill(etisalatService(call), etisalatNumber(call));
        if (bill == null) return PaymentHandlers.error("No Invoice For This Number");
        return json(map("Response", "Success", "Message", "", "Amount", bill.get("Amount")));
    }

    static MockResponse etisalatPay(Backend.Call call) {
        State state = call.state();
        State.Agent agent = agent(call, "SecretKey");
        if (agent == null) return PaymentHandlers.error(INVALID_SECRET);
        String serviceId = etisalatService(call), number = etisalatNumber(call);
        JsonObject bill = state.bill(serviceId, number);
        if (bill == null) return PaymentHandlers.error("No Invoice For This Number");
        Long invoiceId = state.charge(agent, serviceId, number, bill.get("Amount").getAsDouble());
        if (invoiceId == null) return PaymentHandlers.error("Credit Not Enough");
        state.bills.get(serviceId).remove(number);
        return json(map("Response", "Done", "Message", "Done", "InvoiceId", String.valueOf(invoiceId)));
    }

    // ---- TE Data distributor renewal (33); a voucher value picks another period.

    private static MockResponse renewError(String message) {
        return json(map("Response", "Error", "State", "Error", "Messsage", message, "Message", message));
    }

    // The renewal of the line with the voucher applied (Amount and EndDate of the voucher).
    private static JsonObject renewal(Backend.Call call) {
        JsonObject line = data(call).getAsJsonObject("renewals").getAsJsonObject(call.field("Gov") + "-" + call.field("Phone"));
        if (line == null) return null;
        JsonObject details = line.deepCopy();
        String voucher = call.field("Voucher");
        if (voucher != null && !voucher.isEmpty()) {
            JsonObject chosen = null;
            for (JsonElement v : line.getAsJsonArray("Vouchers")) {
                if (v.getAsJsonObject().get("value").getAsString().equals(voucher)) chosen = v.getAsJsonObject();
            }
            if (chosen == null) return null;
            details.add("Amount", chosen.get("Amount"));
            details.add("EndDate", chosen.get("EndDate"));
        }
        return details;
    }

    static MockResponse renewInquiry(Backend.Call call) {
        if (agent(call, "SecretKey") == null) return renewError(INVALID_SECRET);
        JsonObject details = renewal(call);
        if (details == null) return renewError("No Invoice For This Number");
        JsonArray vouchers = new JsonArray();
        for (JsonElement v : details.remove("Vouchers").getAsJsonArray()) {
            JsonObject voucher = new JsonObject();
            voucher.add("Name", v.getAsJsonObject().get("Name"));
            voucher.add("value", v.getAsJsonObject().get("value"));
            vouchers.add(voucher);
        }
        details.add("SelectVoucher", vouchers);
        details.addProperty("ServiceId", "33");
        return json(map("Response", "Done", "CustomerDetails", details));
    }

    static MockResponse renewPay(Backend.Call call) {
        State state = call.state();
        State.Agent agent = agent(call, "SecretKey");
        if (agent == null) return renewError(INVALID_SECRET);
        JsonObject details = renewal(call);
        if (details == null) return renewError("No Invoice For This Number");
        String number = call.field("Gov") + "-" + call.field("Phone");
        Long invoiceId = state.charge(agent, "33", number, details.get("Amount").getAsDouble());
        if (invoiceId == null) return renewError("Credit Not Enough");
        data(call).getAsJsonObject("renewals").remove(number);
        return json(map("Response", "Done", "State", "Done", "Messsage", "Done", "InvoiceId", String.valueOf(invoiceId)));
    }

    // ---- Pending proforma (60), form {Gov, Phone, PerformaNumber, ...}; the bill of 60.

    static MockResponse proformaPay(Backend.Call call) {
        State state = call.state();
        State.Agent agent = agent(call, "SecretKey");
        if (agent == null) return PaymentHandlers.error(INVALID_SECRET);
        String number = call.field("Gov") + "-" + call.field("Phone");
        JsonObject bill = state.bill("60", number);
        if (bill == null || !bill.get("PerformaNumber").getAsString().equals(call.field("PerformaNumber"))) {
            return PaymentHandlers.error("No Invoice For This Number");
        }
        Long invoiceId = state.charge(agent, "60", number, bill.get("Amount").getAsDouble());
        if (invoiceId == null) return PaymentHandlers.error("Credit Not Enough");
        state.bills.get("60").remove(number);
        return json(map("Response", "Done", "Message", "Done", "InvoiceId", String.valueOf(invoiceId)));
    }

    // ---- TE Data gigabyte packages of a landline ("0" + gov + "-" + phone).

    static MockResponse gigaPackages(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.param("userID"), call.param("token"));
        if (agent == null) return PaymentHandlers.error(INVALID_SECRET);
        JsonArray lines = data(call).getAsJsonArray("gigaLines");
        String line = "0" + call.param("gov") + "-" + call.param("phone");
        for (JsonElement known : lines) {
            if (known.getAsString().equals(line)) {
                return json(map("Response", "Success", "Message", "", "Packages", data(call).get("gigaPackages")));
            }
        }
        return PaymentHandlers.error("No Data For This Number");
    }

    // ---- WE package change (34). A line's promotions list speeds (with a monthly
    // price), limits and durations (with months); the price is speed price x months.

    private static MockResponse stepState(String state, String message) {
        return json(map("Response", map("RequestState", state, "Message", message)));
    }

    private static JsonObject upDownLine(Backend.Call call) {
        return data(call).getAsJsonObject("upDown").getAsJsonObject(call.field("CustomerPhone"));
    }

    private static JsonObject option(JsonObject promotion, String list, String value) {
        for (JsonElement o : promotion.getAsJsonArray(list)) {
            if (o.getAsJsonObject().get("Value").getAsString().equals(value)) return o.getAsJsonObject();
        }
        return null;
    }

    // The chosen speed, limit and duration of the promotion: {price, months}, or null.
    private static double[] upDownQuote(Backend.Call call) {
        JsonObject line = upDownLine(call);
        if (line == null) return null;
        for (JsonElement p : line.getAsJsonArray("Promotions")) {
            JsonObject promotion = p.getAsJsonObject();
            if (!promotion.get("Value").getAsString().equals(call.field("PromotionValue"))) continue;
            JsonObject speed = option(promotion, "Adsl_Speed", call.field("Adsl_Speed"));
            JsonObject duration = option(promotion, "Adsl_Duration", call.field("Adsl_Duration"));
            if (speed == null || duration == null || option(promotion, "Adsl_Limitation", call.field("Adsl_Limitation")) == null) return null;
            int months = duration.get("Months").getAsInt();
            return new double[]{speed.get("Price").getAsDouble() * months, months};
        }
        return null;
    }

    static MockResponse upDownStep1(Backend.Call call) {
        if (agent(call, "Secretkey") == null) return stepState("503", "Invalied SecretKey");
        JsonObject line = upDownLine(call);
        if (line == null) return stepState("404", "No Data For This Number");
        return json(map("Response", map("RequestState", "200", "Message", "Success"),
                "CustomerName", line.get("CustomerName"), "AccountNumber", line.get("AccountNumber"),
                "Promotions", line.get("Promotions")));
    }

    static MockResponse upDownStep3(Backend.Call call) {
        State.Agent agent = agent(call, "Secretkey");
        if (agent == null) return stepState("503", "Invalied SecretKey");
        double[] quote = upDownQuote(call);
        if (quote == null) return stepState("404", "No Data For This Number");
        State.Service service = call.state().services.get("34");
        double total = quote[0] + service.cost;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar date = Calendar.getInstance();
        String start = format.format(date.getTime());
        date.add(Calendar.MONTH, (int) quote[1]);
        return json(map("Response", map("RequestState", "200", "Message", "Success"),
                "StartDate", start, "EndDate", format.format(date.getTime()),
                "InvoiceDetails", map("ServiceCost", money(service.cost), "Commission", money(service.commission),
                        "EndUserPay", money(total), "AmountInServiceProvider", money(quote[0]),
                        "BalancePayable", agent.credit >= total)));
    }

    static MockResponse upDownPay(Backend.Call call) {
        State.Agent agent = agent(call, "Secretkey");
        if (agent == null) return json(map("Message", "Invalied SecretKey"));
        double[] quote = upDownQuote(call);
        if (quote == null) return json(map("Message", "No Data For This Number"));
        Long invoiceId = call.state().charge(agent, "34", call.field("CustomerPhone"), quote[0]);
        if (invoiceId == null) return json(map("Message", "Credit Not Enough"));
        return json(map("Message", "Done", "InvoiceId", String.valueOf(invoiceId)));
    }

    // ---- A new landline request with two ID images; recorded, nothing charged.

    static MockResponse newLandLine(Backend.Call call) {
        State.Agent agent = agent(call, "SecretKey");
        if (agent == null) return json(map("Response", "Error", "Message", "Invalied SecretKey"));
        for (String field : new String[]{"CustomerName", "Gov", "Phone", "FirstAttachment", "SecondAttachment"}) {
            String value = call.field(field);
            if (value == null || value.trim().isEmpty()) return json(map("Response", "Error", "Message", "Missing " + field));
        }
        long invoiceId = call.state().recordOperation(agent.id, "78", call.field("Gov") + "-" + call.field("Phone"), 0, 0, 0, 0);
        return json(map("Response", "Done", "Message", "Done", "InvoiceId", String.valueOf(invoiceId)));
    }

    // ---- GetServicesProvider, the package list, AddNewContract: new internet-line contracts.

    private static MockResponse contractError(String message) {
        return json(map("Response", "Error", "Message", message));
    }

    private static JsonObject provider(Backend.Call call, String id) {
        for (JsonElement p : data(call).getAsJsonArray("providers")) {
            if (p.getAsJsonObject().get("Id").getAsString().equals(id)) return p.getAsJsonObject();
        }
        return null;
    }

    static MockResponse providers(Backend.Call call) {
        State.Agent agent = call.state().agent(call.param("userID"));
        if (agent == null) return contractError("Agent Not Found ");
        if (!agent.secretKey.equals(call.param("token"))) return contractError("Invalied Secret Key , Try Again Later ");
        JsonArray list = new JsonArray();
        for (JsonElement p : data(call).getAsJsonArray("providers")) {
            JsonObject entry = p.getAsJsonObject().deepCopy();
            entry.remove("Packages");
            list.add(entry);
        }
        return json(map("Response", "Success", "Message", "", "Data", list));
    }

    static MockResponse packages(Backend.Call call) {
        State.Agent agent = call.state().agent(call.param("userID"));
        if (agent == null) return contractError("Agent Not Found ");
        if (!agent.secretKey.equals(call.param("token"))) return contractError("Invalied Secret Key , Try Again Later ");
        JsonObject provider = provider(call, call.param("id"));
        if (provider == null) return contractError("No Provider");
        return json(map("Response", "Success", "Message", "", "Data", provider.get("Packages")));
    }

    static MockResponse addContract(Backend.Call call) {
        State.Agent agent = call.state().agent(call.field("AgentId"));
        if (agent == null) return contractError("Agent Not Found");
        if (!agent.secretKey.equals(call.field("SecretKey"))) return contractError("Invalied Secret Key , Try Again Later");
        JsonObject provider = provider(call, call.field("ServiecProviderId"));
        JsonObject chosen = null;
        for (JsonElement p : provider == null ? new JsonArray() : provider.getAsJsonArray("Packages")) {
            if (p.getAsJsonObject().get("Id").getAsString().equals(call.field("ServicePackageId"))) chosen = p.getAsJsonObject();
        }
        if (chosen == null) return contractError("No Package");
        JsonObject contract = new JsonObject();
        for (Map.Entry<String, JsonElement> field : call.obj().entrySet()) {
            if (!field.getKey().startsWith("FileUpload") && !field.getKey().equals("SecretKey")) contract.add(field.getKey(), field.getValue());
        }
        contract.addProperty("Price", number(chosen.get("Price").getAsString()));
        data(call).getAsJsonArray("contracts").add(contract);
        return json(map("Response", "Done", "Message", "Done"));
    }
}
