// Endpoints of the backend replacement for education, wallets, bank, utilities, insurance and company
// invoices (the quotes and the other payments are the generic GetInvoce/PayInvoice/getserviceCost
// of PaymentHandlers). Services, bills, provider lists and universities are seeded from
// stubs/server/data/bills.json.
package com.quariro.amany.target.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;

import static com.quariro.amany.target.server.Backend.json;
import static com.quariro.amany.target.server.Backend.map;
import static com.quariro.amany.target.server.PaymentHandlers.INVALID_SECRET;
import static com.quariro.amany.target.server.PaymentHandlers.error;
import static com.quariro.amany.target.server.PaymentHandlers.money;
import static com.quariro.amany.target.server.PaymentHandlers.number;

class BillHandlers implements Backend.Group {

    // The wallet and company-invoice screens test the key message without the trailing space.
    static final String INVALID_KEY = INVALID_SECRET.trim();

    @Override
    public void register(Backend backend) {
        backend.on("GET", "/api/InqueryMobServices/service/{ServiceID}/GetListOfBills/{token}/{userID}",
                call -> list(call, call.param("ServiceID")));
        backend.on("GET", "/api/InqueryMobServices/GetListOfElectricityBills/{token}/{userID}", call -> list(call, "25"));
        backend.on("GET", "/api/InqueryMobServices/University/GetList",
                call -> json(map("UniversityList", call.state().data("bills").get("universities"))));
        backend.on("POST", "/api/{version}/InqueryMobServices/GetInvoce/{university}", BillHandlers::universityQuote);
        backend.on("POST", "/api/TuitionExpenses/PayMinistryofEducation", call -> payBill(call, call.field("CenterId"),
                call.field("ServiceId"), call.field("NationalNumber"), INVALID_SECRET, "BillNumber"));
        backend.on("POST", "/api/Insurances/PayYanz", call -> payBill(call, call.field("CenterId"),
                call.field("ServiceId"), call.field("DocumentId"), INVALID_SECRET, "InvoiceId"));
        backend.on("POST", "/api/CompanyInvoices/get", BillHandlers::companyQuote);
        backend.on("POST", "/api/CompanyInvoices/pay", call -> payBill(call, call.field("AgentId"), "76",
                call.field("Phone"), INVALID_KEY, "InvoiceId"));
        backend.on("POST", "/api/FinancialTransactions/Add", call -> transfer(call, call.field("ServiceId"),
                call.field("Mobile"), number(call.field("ActualAmount"))));
        backend.on("POST", "/api/BankEgypt/Add", call -> transfer(call, "79", call.field("NationalNumber"),
                number(call.field("Amount"))));
        backend.on("POST", "/api/OrangeMoneyPoket/Add", BillHandlers::openWallet);
    }

    // GetListOfBills/GetListOfElectricityBills: the provider companies or payment types of a
    // service, from the "billLists" of any group's data file (so other services of GetListOfBills,
    // such as 369, need only their list there).
    static MockResponse list(Backend.Call call, String serviceId) {
        if (call.state().agentBySecret(call.param("userID"), call.param("token")) == null) return error(INVALID_SECRET);
        for (JsonObject data : call.state().data.values()) {
            JsonObject lists = data.getAsJsonObject("billLists");
            if (lists != null && lists.has(serviceId)) return json(map("Response", "Success", "Message", "", "List", lists.get(serviceId)));
        }
        return error("Service Not Available");
    }

    // GetInvoce/{university}: the generic quote of service 293 for a university of the list.
    static MockResponse universityQuote(Backend.Call call) {
        for (JsonElement university : call.state().data("bills").getAsJsonArray("universities")) {
            if (university.getAsJsonObject().get("Value").getAsString().equals(call.param("university"))) {
                return PaymentHandlers.inquiry(call);
            }
        }
        return error("Service Not Available");
    }

    // CompanyInvoices/get, body {AgentId, SecretKey, Phone}: the company invoice of that phone
    // (service 76).
    static MockResponse companyQuote(Backend.Call call) {
        State state = call.state();
        State.Agent agent = state.agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_KEY);
        JsonObject bill = state.bill("76", call.field("Phone"));
        if (bill == null) return error("No Invoice For This Number");
        State.Service service = state.services.get("76");
        double amount = bill.get("Amount").getAsDouble(), total = amount + service.cost;
        return json(map("Response", "Success", "Message", "", "AmountInServiceProvider", money(amount),
                "ServiceCost", money(service.cost), "Commission", money(service.commission), "EndUserPay", money(total),
                "WillBeDeducted", money(total), "BalancePayable", agent.credit >= total, "LasttCredit", money(agent.credit)));
    }

    // Pays the customer's whole bill of a billed service: SecretKey, bill, credit; deducts the
    // amount and the service cost, records the operation, settles the bill, answers its number.
    static MockResponse payBill(Backend.Call call, String agentId, String serviceId, String number, String invalidKey, String idKey) {
        State state = call.state();
        State.Agent agent = state.agentBySecret(agentId, call.field("SecretKey"));
        if (agent == null) return error(invalidKey);
        State.Service service = state.services.get(serviceId);
        if (service == null) return error("Service Not Available");
        JsonObject bill = state.bill(serviceId, number);
        if (bill == null) return error("No Invoice For This Number");
        Long invoiceId = state.charge(agent, serviceId, number, bill.get("Amount").getAsDouble());
        if (invoiceId == null) return error("Credit Not Enough");
        state.bills.get(serviceId).remove(number);
        return json(map("Response", "Success", "Message", "Done", idKey, String.valueOf(invoiceId)));
    }

    // FinancialTransactions/Add (wallet cash-in, machine top-up) and BankEgypt/Add (bank
    // instalment): the amount asked plus the service's own cost; Response "Done".
    static MockResponse transfer(Backend.Call call, String serviceId, String number, double amount) {
        State state = call.state();
        State.Agent agent = state.agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_KEY);
        State.Service service = state.services.get(serviceId);
        if (service == null) return error("Service Not Available");
        if (amount <= 0) return error("Invalid Amount");
        Long invoiceId = state.charge(agent, serviceId, number, amount);
        if (invoiceId == null) return error("NotEnoughtCreditMsg");
        return json(map("Response", "Done", "Message", "Done", "InvoiceId", String.valueOf(invoiceId)));
    }

    // OrangeMoneyPoket/Add: opens an Orange Money wallet for a mobile that has none, with both ID
    // images.
    static MockResponse openWallet(Backend.Call call) {
        State state = call.state();
        State.Agent agent = state.agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_KEY);
        String mobile = call.field("Mobile");
        for (String attachment : new String[]{call.field("FirstAttachment"), call.field("SecondAttachment")}) {
            if (attachment == null || attachment.trim().isEmpty()) return error("Attachments Required");
            try {
                Base64.getMimeDecoder().decode(attachment);
            } catch (IllegalArgumentException e) {
                return error("Invalid Attachment");
            }
        }
        JsonObject data = state.data("bills");
        for (JsonElement wallet : data.getAsJsonArray("wallets")) {
            if (wallet.getAsJsonObject().get("Mobile").getAsString().equals(mobile)) return error("Wallet Already Exists");
        }
        State.Service service = state.services.get("77");
        if (agent.credit < service.cost) return error("Credit Not Enough");
        agent.credit -= service.cost;
        long invoiceId = state.recordOperation(agent.id, "77", mobile, 0, service.cost, service.commission, service.cost);
        JsonObject wallet = new JsonObject();
        wallet.addProperty("Mobile", mobile);
        wallet.addProperty("CustomerName", call.field("CustomerName"));
        wallet.addProperty("NationalNumber", call.field("NationalNumber"));
        wallet.addProperty("InvoiceId", String.valueOf(invoiceId));
        data.getAsJsonArray("wallets").add(wallet);
        return json(map("Response", "Done", "Message", "Done", "InvoiceId", String.valueOf(invoiceId)));
    }
}
