// Endpoints of the backend replacement for the agent's menu: reports and reprints read the
// operations that payments recorded and the credit transfers; tickets, profile and password, credit
// transfer, agents, bank deposits (with GetDeposites for the receipts list). Its own data is
// stubs/server/data/agents.json: "notes" (report wording per service id), "profiles" (agent ->
// userName, fullName, mobile, email, nationalId, parent), "banks", "returned" (refunded
// operations), and the lists it fills: tickets, transfers, deposits, serviceRequests.
package com.quariro.amany.target.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static com.quariro.amany.target.server.Backend.json;
import static com.quariro.amany.target.server.Backend.map;
import static com.quariro.amany.target.server.Backend.text;
import static com.quariro.amany.target.server.PaymentHandlers.INVALID_SECRET;
import static com.quariro.amany.target.server.PaymentHandlers.error;
import static com.quariro.amany.target.server.PaymentHandlers.money;
import static com.quariro.amany.target.server.PaymentHandlers.number;

class AgentHandlers implements Backend.Group {

    static final String NO_TOKEN = "tookeen not found";
    // The reports send JSON nulls (the screens test for the text "null").
    private static final Gson NULLS = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M-d-yyyy");

    @Override
    public void register(Backend backend) {
        backend.on("POST", "/api/servicesapi/AgentsReport", AgentHandlers::agentsReport);
        backend.on("POST", "/api/Agents/GetAgentNewReports", AgentHandlers::newReports);
        backend.on("POST", "/api/MobReports/Reprinting", AgentHandlers::reprint);
        backend.on("POST", "/api/Agents/ReportAllProcessesRetrieved", AgentHandlers::returned);
        backend.on("GET", "/api/Agents/NumberReports/{userID}/{token}/{number}", AgentHandlers::lastOperations);
        backend.on("POST", "/api/Agents/GetDailyTransaction", AgentHandlers::daily);
        backend.on("POST", "/api/Agents/Get", AgentHandlers::findAgent);
        backend.on("POST", "/api/servicesapi/getCridet/{token}", AgentHandlers::checkCredit);
        backend.on("POST", "/api/servicesapi/transformationCredit", AgentHandlers::transfer);
        backend.on("POST", "/api/Agents/Create", AgentHandlers::create);
        backend.on("POST", "/api/Agents/GetMyAgentsCredit", AgentHandlers::subAgentsCredit);
        backend.on("POST", "/api/Agents/AddServices", AgentHandlers::askService);
        backend.on("POST", "/api/servicesapi/addTicket", AgentHandlers::addTicket);
        backend.on("POST", "/api/servicesapi/TicketsbyPerresult", AgentHandlers::tickets);
        backend.on("POST", "/api/servicesapi/resladata", AgentHandlers::profile);
        backend.on("POST", "/api/servicesapi/updatepass", AgentHandlers::changePassword);
        backend.on("POST", "/api/servicesapi/bindddlbanks", AgentHandlers::banks);
        backend.on("POST", "/api/servicesapi/SaveDeposite", AgentHandlers::saveDeposit);
        backend.on("POST", "/api/servicesapi/GetDeposites", AgentHandlers::deposits);
        backend.on("GET", "/api/servicesapi/DepositPhoto/{id}", AgentHandlers::depositPhoto);
    }

    // One change of an agent's credit: a payment (its operation) or a transfer.
    static class Movement {
        long id, time;
        double amount, commission;
        String note, type;
        State.Operation operation;
        double netAfter;
    }

    private static JsonObject data(Backend.Call call) {
        return call.state().data("agents");
    }

    private static JsonArray list(Backend.Call call, String name) {
        return data(call).getAsJsonArray(name);
    }

    private static String time(long millis) {
        return TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    // Whether the moment lies in the period of the days "M-d-yyyy" from and to, both included.
    private static boolean within(long millis, String from, String to) {
        LocalDate day = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
        return !day.isBefore(LocalDate.parse(from, DAY)) && !day.isAfter(LocalDate.parse(to, DAY));
    }

    private static long millis(String time) {
        return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    // The report's wording of an operation, as rep_adapter reads it on "print": the service's
    // phrase, then a card sale's code, or the customer's number and the name after ":".
    private static String note(Backend.Call call, State.Operation operation) {
        String phrase = text(data(call).getAsJsonObject("notes"), operation.serviceId);
        State.Service service = call.state().services.get(operation.serviceId);
        if (phrase == null) phrase = "دفع " + (service == null ? operation.serviceId : service.name);
        if (operation.code != null) return phrase + " بكود " + operation.code;
        return phrase + " لرقم " + operation.number + (operation.customerName == null ? "" : " الاسم:" + operation.customerName);
    }

    // The agent's payments and transfers, oldest first, each with the credit it left.
    static List<Movement> movements(Backend.Call call, State.Agent agent) {
        List<Movement> movements = new ArrayList<>();
        for (State.Operation operation : call.state().operations) {
            if (!operation.agentId.equals(agent.id)) continue;
            Movement movement = new Movement();
            movement.id = operation.invoiceId;
            movement.time = operation.time;
            movement.amount = -operation.total;
            movement.commission = operation.commission;
            movement.note = note(call, operation);
            movement.type = "KhadamatyPaymentRecord";
            movement.operation = operation;
            movements.add(movement);
        }
        for (JsonElement element : list(call, "transfers")) {
            JsonObject transfer = element.getAsJsonObject();
            boolean out = agent.id.equals(text(transfer, "from"));
            if (!out && !agent.id.equals(text(transfer, "to"))) continue;
            Movement movement = new Movement();
            movement.id = transfer.get("id").getAsLong();
            movement.time = transfer.get("time").getAsLong();
            double amount = transfer.get("amount").getAsDouble();
            movement.amount = out ? -amount : amount;
            movement.note = (out ? "تحويل رصيد الى " + text(transfer, "to") : "تحويل رصيد من " + text(transfer, "from"))
                    + " " + text(transfer, "notes");
            movement.type = "TransferCredit";
            movements.add(movement);
        }
        movements.sort(Comparator.comparingLong((Movement m) -> m.time).thenComparingLong(m -> m.id));
        double net = agent.credit;
        for (int i = movements.size() - 1; i >= 0; i--) {
            movements.get(i).netAfter = net;
            net -= movements.get(i).amount;
        }
        return movements;
    }

    private static MockResponse nulls(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(NULLS.toJson(body));
    }

    private static MockResponse status(String status) {
        return json(map("status", status));
    }

    // AgentsReport, body [{Id, tooken, from, to, tybe: 1 all / 2 add / 3 subtract, resid}].
    static MockResponse agentsReport(Backend.Call call) {
        JsonObject query = call.json.getAsJsonArray().get(0).getAsJsonObject();
        State.Agent agent = call.state().agentBySecret(text(query, "Id"), text(query, "tooken"));
        if (agent == null) return json(new String[]{NO_TOKEN});
        int type = query.get("tybe").getAsInt();
        List<Object> rows = new ArrayList<>();
        for (Movement movement : movements(call, agent)) {
            if (!within(movement.time, text(query, "from"), text(query, "to"))) continue;
            if (type == 2 && movement.amount < 0 || type == 3 && movement.amount > 0) continue;
            rows.add(map("Notes", movement.note, "Amount", money(movement.amount), "Time", time(movement.time),
                    "Net", money(movement.netAfter)));
        }
        return json(rows);
    }

    // GetAgentNewReports, body {AgentId, SecretKey, From, To}: the payments of the period.
    static MockResponse newReports(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET);
        List<Object> rows = new ArrayList<>();
        for (Movement movement : movements(call, agent)) {
            if (movement.operation == null || !within(movement.time, call.field("From"), call.field("To"))) continue;
            rows.add(map("Amount", money(movement.operation.amount), "commission", money(movement.commission),
                    "NetAfter", money(movement.netAfter), "NetBefore", money(movement.netAfter - movement.amount),
                    "Time", time(movement.time), "Notes", movement.note, "CardOperationNumber", null,
                    "Type", movement.type, "ResellerCreditId", String.valueOf(movement.id),
                    "InvoiceId", String.valueOf(movement.id)));
        }
        return nulls(map("Response", "Success", "Message", "", "Report", rows));
    }

    // Reprinting, body {AgentId, SecretKey, ResellerCreditId}: the recorded operation again.
    // new_reports tests the message without the trailing space.
    static MockResponse reprint(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET.trim());
        for (Movement movement : movements(call, agent)) {
            State.Operation operation = movement.operation;
            if (operation == null || !String.valueOf(movement.id).equals(call.field("ResellerCreditId"))) continue;
            State.Service service = call.state().services.get(operation.serviceId);
            return nulls(map("Response", "Success", "Message", "", "Report", map("Amount", money(operation.amount),
                    "NetAfter", money(movement.netAfter), "CustomerName", operation.customerName, "CardSerial", operation.serial,
                    "CardOperationNumber", null, "ChargeCode", operation.code,
                    "ServiceName", service == null ? operation.serviceId : service.name, "ServiceId", operation.serviceId,
                    "CustometPhone", operation.number, "Time", time(operation.time),
                    "InvoiceId", String.valueOf(operation.invoiceId), "Notes", movement.note)));
        }
        return error("Operation Not Found");
    }

    // ReportAllProcessesRetrieved, body {AgentId, SecretKey, From, To}: the agent's refunded
    // operations of the period.
    static MockResponse returned(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET);
        JsonArray rows = new JsonArray();
        for (JsonElement element : list(call, "returned")) {
            JsonObject row = element.getAsJsonObject();
            if (agent.id.equals(text(row, "agentId"))
                    && within(millis(text(row, "ActionDate")), call.field("From"), call.field("To"))) rows.add(row);
        }
        return json(map("Response", "Success", "Message", "", "Reports", rows));
    }

    // NumberReports: the agent's last {number} credit movements, newest first.
    static MockResponse lastOperations(Backend.Call call) {
        State.Agent agent = call.state().agent(call.param("userID"));
        if (agent == null) return error("Agent Not Found ");
        if (!agent.secretKey.equals(call.param("token"))) return error("Invalied Secret Key , Try Again Later ");
        List<Movement> movements = movements(call, agent);
        List<Object> rows = new ArrayList<>();
        for (int i = movements.size() - 1; i >= 0 && rows.size() < number(call.param("number")); i--) {
            Movement movement = movements.get(i);
            rows.add(map("Amount", money(movement.amount), "Net", money(movement.netAfter), "Notes", movement.note,
                    "RecordId", String.valueOf(movement.id), "Time", time(movement.time), "Type", movement.type));
        }
        return json(map("Response", "Success", "Message", "", "Report", rows));
    }

    // GetDailyTransaction, body {AgentId, SecretKey, From, To}: the period's totals (credit is
    // added here only by transfers).
    static MockResponse daily(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET);
        String from = call.field("From"), to = call.field("To");
        double consumed = 0, transferIn = 0, transferOut = 0, profit = 0, returned = 0;
        for (Movement movement : movements(call, agent)) {
            if (!within(movement.time, from, to)) continue;
            if (movement.operation != null) {
                consumed -= movement.amount;
                profit += movement.commission;
            } else if (movement.amount < 0) {
                transferOut -= movement.amount;
            } else {
                transferIn += movement.amount;
            }
        }
        for (JsonElement element : list(call, "returned")) {
            JsonObject row = element.getAsJsonObject();
            if (agent.id.equals(text(row, "agentId")) && within(millis(text(row, "ActionDate")), from, to)) {
                returned += row.get("Amount").getAsDouble();
            }
        }
        return json(map("Response", "Done", "Message", "", "Report", map("Consumer", money(consumed),
                "TheRedux", money(returned), "AddedBalance", money(transferIn), "TransferFrom", money(transferIn),
                "TransferTo", money(transferOut), "ProfitReturn", money(profit))));
    }

    // Agents/Get, body {CenterId: the centre looked up, SecretKey, userid}.
    static MockResponse findAgent(Backend.Call call) {
        if (call.state().agentBySecret(call.field("userid"), call.field("SecretKey")) == null) return error(INVALID_SECRET);
        State.Agent target = call.state().agent(call.field("CenterId"));
        if (target == null) return error("Agent Not Found");
        JsonObject profile = data(call).getAsJsonObject("profiles").getAsJsonObject(target.id);
        String fullName = profile == null ? target.name : text(profile, "fullName");
        return json(map("Response", "Success", "Message", "", "AgentData", map("FullName", fullName, "Id", Long.parseLong(target.id))));
    }

    // getCridet, form {UserId, Amount}: a JSON string, "Done" when the credit covers the amount.
    static MockResponse checkCredit(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("UserId"), call.param("token"));
        if (agent == null) return json(NO_TOKEN);
        double amount = number(call.field("Amount"));
        return json(amount > 0 && agent.credit >= amount ? "Done" : "Credit Not Enough");
    }

    // transformationCredit, body {Id, tooken, amount, notes, resselerid}: moves the credit and
    // keeps the transfer.
    static MockResponse transfer(Backend.Call call) {
        State state = call.state();
        State.Agent agent = state.agentBySecret(call.field("Id"), call.field("tooken"));
        if (agent == null) return status(NO_TOKEN);
        State.Agent target = state.agent(call.field("resselerid"));
        if (target == null || target == agent) return status("Agent Not Found");
        double amount = number(call.field("amount"));
        if (amount <= 0 || agent.credit < amount) return status("Credit Not Enough");
        agent.credit -= amount;
        target.credit += amount;
        JsonObject transfer = new JsonObject();
        transfer.addProperty("id", state.nextInvoiceId++);
        transfer.addProperty("from", agent.id);
        transfer.addProperty("to", target.id);
        transfer.addProperty("amount", amount);
        transfer.addProperty("notes", call.field("notes"));
        transfer.addProperty("time", System.currentTimeMillis());
        list(call, "transfers").add(transfer);
        return status("Done Transformation");
    }

    // Agents/Create: a new centre that can log in with its number (the next free one) and
    // password; inside a session {CenterId, SecretKey} makes it the caller's sub-agent.
    static MockResponse create(Backend.Call call) {
        State state = call.state();
        String parent = call.field("CenterId");
        if (parent != null && state.agentBySecret(parent, call.field("SecretKey")) == null) return error(INVALID_SECRET);
        JsonObject profiles = data(call).getAsJsonObject("profiles");
        long id = 0;
        for (State.Agent agent : state.agents) id = Math.max(id, Long.parseLong(agent.id));
        for (Map.Entry<String, JsonElement> entry : profiles.entrySet()) {
            JsonObject profile = entry.getValue().getAsJsonObject();
            if (call.field("Mobile").equals(text(profile, "mobile"))) return error("Duplicate Phone Number");
            if (call.field("NationalIdNumber").equals(text(profile, "nationalId"))) return error("Duplicate NationalId Number");
        }
        State.Agent agent = new State.Agent();
        agent.id = String.valueOf(id + 1);
        agent.password = call.field("Password");
        agent.secretKey = UUID.randomUUID().toString();
        agent.name = call.field("CeneterName");
        agent.cashCode = "C" + agent.id;
        agent.userName = call.field("UserName");
        state.agents.add(agent);
        JsonObject profile = new JsonObject();
        profile.addProperty("userName", call.field("UserName"));
        profile.addProperty("fullName", call.field("FullName"));
        profile.addProperty("mobile", call.field("Mobile"));
        profile.addProperty("email", call.field("EmailAddress"));
        profile.addProperty("nationalId", call.field("NationalIdNumber"));
        profile.addProperty("parent", parent);
        profiles.add(agent.id, profile);
        return json(map("Response", "Success", "Message", "", "CenterId", agent.id));
    }

    // GetMyAgentsCredit, body {AgentId, SecretKey}: the sub-agents' credit.
    static MockResponse subAgentsCredit(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET);
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : data(call).getAsJsonObject("profiles").entrySet()) {
            if (!agent.id.equals(text(entry.getValue().getAsJsonObject(), "parent"))) continue;
            State.Agent sub = call.state().agent(entry.getKey());
            rows.add(map("CenterName", sub.name, "CenterNumber", Long.parseLong(sub.id), "creadit", (long) sub.credit));
        }
        return json(map("Response", "Done", "Message", "", "MyAgentsCredit", rows));
    }

    // AddServices, body {AgentId, SecretKey, ServiceName, ServiceDescription}: kept for the
    // provider.
    static MockResponse askService(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return error(INVALID_SECRET);
        JsonObject request = call.obj().deepCopy();
        request.remove("SecretKey");
        list(call, "serviceRequests").add(request);
        return json(map("Response", "Success", "Message", ""));
    }

    // addTicket, body {usid, tooken, Title, Des}.
    static MockResponse addTicket(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("usid"), call.field("tooken"));
        if (agent == null) return status(NO_TOKEN);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("agentId", agent.id);
        ticket.addProperty("Title", call.field("Title"));
        ticket.addProperty("Des", call.field("Des"));
        ticket.addProperty("Date", time(System.currentTimeMillis()));
        list(call, "tickets").add(ticket);
        return status("saved");
    }

    // TicketsbyPerresult, body {from, to, usid, tooken}: the agent's tickets of the period.
    static MockResponse tickets(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("usid"), call.field("tooken"));
        if (agent == null) return json(new String[]{NO_TOKEN});
        JsonArray rows = new JsonArray();
        for (JsonElement element : list(call, "tickets")) {
            JsonObject ticket = element.getAsJsonObject();
            if (agent.id.equals(text(ticket, "agentId"))
                    && within(millis(text(ticket, "Date")), call.field("from"), call.field("to"))) rows.add(ticket);
        }
        return json(rows);
    }

    // resladata, body {Id, tooken}.
    static MockResponse profile(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("Id"), call.field("tooken"));
        if (agent == null) return status(NO_TOKEN);
        JsonObject profile = data(call).getAsJsonObject("profiles").getAsJsonObject(agent.id);
        return json(map("mob", text(profile, "mobile"), "email", text(profile, "email"), "namen", text(profile, "fullName")));
    }

    // updatepass, body {Id, tooken, newpassword, oldpassword}.
    static MockResponse changePassword(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("Id"), call.field("tooken"));
        if (agent == null) return status(NO_TOKEN);
        if (!agent.password.equals(call.field("oldpassword"))) return status("Wrong Old Password");
        agent.password = call.field("newpassword");
        return status("updated");
    }

    // bindddlbanks, body [{Id, tooken}].
    static MockResponse banks(Backend.Call call) {
        JsonObject query = call.json.getAsJsonArray().get(0).getAsJsonObject();
        if (call.state().agentBySecret(text(query, "Id"), text(query, "tooken")) == null) return json(new String[]{NO_TOKEN});
        return json(list(call, "banks"));
    }

    // SaveDeposite, body {Id, tooken, Amount, Name, image: Base64 JPEG, OrderNo, bankid}: kept for
    // review (the credit is added once the provider checks the deposit, not here).
    static MockResponse saveDeposit(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("Id"), call.field("tooken"));
        if (agent == null) return status(NO_TOKEN);
        boolean bank = false;
        for (JsonElement element : list(call, "banks")) bank |= element.getAsJsonObject().get("ID").getAsString().equals(call.field("bankid"));
        if (!bank) return status("Bank Not Found");
        JsonObject deposit = call.obj().deepCopy();
        deposit.remove("tooken");
        deposit.addProperty("id", list(call, "deposits").size() + 1);
        list(call, "deposits").add(deposit);
        return status("Saved");
    }

    // GetDeposites, body [{Id, tooken}]: the deposits of the agent (AgentId null) and of its sub-agents.
    static MockResponse deposits(Backend.Call call) {
        JsonObject query = call.json.getAsJsonArray().get(0).getAsJsonObject();
        State.Agent agent = call.state().agentBySecret(text(query, "Id"), text(query, "tooken"));
        if (agent == null) return json(new String[]{NO_TOKEN});
        JsonObject profiles = data(call).getAsJsonObject("profiles");
        List<Object> rows = new ArrayList<>();
        for (JsonElement element : list(call, "deposits")) {
            JsonObject deposit = element.getAsJsonObject();
            String by = text(deposit, "Id");
            JsonObject profile = profiles.getAsJsonObject(by);
            boolean own = agent.id.equals(by);
            if (!own && (profile == null || !agent.id.equals(text(profile, "parent")))) continue;
            rows.add(map("Name", text(deposit, "Name"), "Value", money(deposit.get("Amount").getAsDouble()),
                    "OrderNo", text(deposit, "OrderNo"), "AgentId", own ? null : by,
                    "Photo", "https://www.provider.example//api/servicesapi/DepositPhoto/" + deposit.get("id").getAsInt()));
        }
        return json(rows);
    }

    // The receipt photo of a deposit, as the JPEG it was uploaded as.
    static MockResponse depositPhoto(Backend.Call call) {
        for (JsonElement element : list(call, "deposits")) {
            JsonObject deposit = element.getAsJsonObject();
            if (!deposit.get("id").getAsString().equals(call.param("id"))) continue;
            byte[] image = Base64.getMimeDecoder().decode(text(deposit, "image"));
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(image));
        }
        return new MockResponse().setResponseCode(404);
    }
}
