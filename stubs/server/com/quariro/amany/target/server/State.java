// In-memory state of the backend replacement, loaded with Gson from stubs/server/seed.json (field
// names are the seed's keys: agents, operations) and from each file of stubs/server/data/: its
// "services" and "bills" join the shared tables the generic inquiry and payment read, and the
// whole file stays readable under data.get(<file name without .json>) for its endpoint group.
package com.quariro.amany.target.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    public static class Agent {
        public String id, password, secretKey, name, cashCode;
        // The user name a self-registered centre chose (Agents/Create); Login accepts it as well as
        // the id.
        public String userName;
        public double credit;
        public boolean suspended;
        // Privilege entry ("service_217") -> "true" / "false".
        public Map<String, String> privileges = new LinkedHashMap<>();
    }

    public static class Operation {
        public long invoiceId;
        public String agentId, serviceId, number;
        public double amount, cost, commission, total;
        public long time;
        // What a reprint needs: a card sale's code and serial, a bill's customer name.
        public String code, serial, customerName;
    }

    // A service's quote: its cost and the agent's commission; "billed" services answer only the
    // numbers that have a bill; "fields" are answered with every quote of the service.
    public static class Service {
        public String name;
        public double cost, commission, amount;
        public boolean billed;
        // A bill the agent may change the amount of before paying (WePayment).
        public boolean editable;
        public JsonObject fields = new JsonObject();
        // Amount by type code, for services whose shhipping_val is a type (1 ordinary, 2 urgent).
        public Map<String, Double> types = new HashMap<>();
        // Charge cards in stock: {ChargeCode, CardSerial}, sold in order; null for a service that
        // sells no cards (a card service stays one when its stock runs out).
        public List<JsonObject> cards;
    }

    public List<Agent> agents = new ArrayList<>();
    public Map<String, Service> services = new HashMap<>();
    // Service id -> customer number -> bill: "Amount" and the fields answered as they are.
    public Map<String, Map<String, JsonObject>> bills = new HashMap<>();
    public Map<String, JsonObject> data = new HashMap<>();
    public List<Operation> operations = new ArrayList<>();
    public long nextInvoiceId = 1;
    // Pending logins: IpRecord -> CenterId; and the SMS code last issued per CenterId.
    public Map<String, String> logins = new HashMap<>();
    public Map<String, String> codes = new HashMap<>();

    // The replacement's own files: seed.json and data/.
    static final String DIR = System.getProperty("user.dir") + "/stubs/server/";

    static State load() {
        State state = read(DIR + "seed.json", State.class);
        File[] files = new File(DIR, "data").listFiles((d, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            State part = read(file.getPath(), State.class);
            state.services.putAll(part.services);
            part.bills.forEach((id, numbers) -> state.bills.computeIfAbsent(id, k -> new HashMap<>()).putAll(numbers));
            state.data.put(file.getName().replace(".json", ""), read(file.getPath(), JsonObject.class));
        }
        return state;
    }

    private static <T> T read(String path, Class<T> type) {
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return Backend.GSON.fromJson(in, type);
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    // A group's own data file (stubs/server/data/<name>.json).
    public JsonObject data(String name) {
        return data.get(name);
    }

    // The bill of that number for the service, or null.
    public JsonObject bill(String serviceId, String number) {
        Map<String, JsonObject> numbers = bills.get(serviceId);
        return numbers == null || number == null ? null : numbers.get(number);
    }

    public Agent agent(String id) {
        for (Agent agent : agents) {
            if (agent.id.equals(id)) return agent;
        }
        return null;
    }

    // The agent of that centre number or registered user name, else null.
    public Agent agentByLogin(String name) {
        for (Agent agent : agents) {
            if (agent.id.equals(name) || agent.userName != null && agent.userName.equals(name)) return agent;
        }
        return null;
    }

    // The agent whose id and SecretKey match, else null.
    public Agent agentBySecret(String id, String secretKey) {
        Agent agent = agent(id);
        return agent != null && agent.secretKey.equals(secretKey) ? agent : null;
    }

    // Pays amount + the service's cost from the agent's credit and records it; null if too low.
    public Long charge(Agent agent, String serviceId, String number, double amount) {
        Service service = services.get(serviceId);
        double total = amount + service.cost;
        if (agent.credit < total) return null;
        agent.credit -= total;
        return recordOperation(agent.id, serviceId, number, amount, service.cost, service.commission, total);
    }

    // Records an operation (with the customer's name of the number's bill, if it has one) and
    // returns its new InvoiceId.
    public long recordOperation(String agentId, String serviceId, String number, double amount, double cost, double commission, double total) {
        Operation operation = new Operation();
        operation.invoiceId = nextInvoiceId++;
        operation.agentId = agentId;
        operation.serviceId = serviceId;
        operation.number = number;
        operation.amount = amount;
        operation.cost = cost;
        operation.commission = commission;
        operation.total = total;
        operation.time = System.currentTimeMillis();
        JsonObject bill = bill(serviceId, number);
        if (bill != null && bill.has("CustomerName")) operation.customerName = bill.get("CustomerName").getAsString();
        operations.add(operation);
        return operation.invoiceId;
    }
}
