// In-memory state of the backend replacement, loaded with Gson from stubs/server/seed.json (field
// names are the seed's keys). Later endpoint groups add their data here and in the seed
// (customers' bills by service id and number, card stock, service costs...).
package com.quariro.amany.target.server;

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
    }

    public List<Agent> agents = new ArrayList<>();
    public List<Operation> operations = new ArrayList<>();
    public long nextInvoiceId = 1;
    // Pending logins: IpRecord -> CenterId; and the SMS code last issued per CenterId.
    public Map<String, String> logins = new HashMap<>();
    public Map<String, String> codes = new HashMap<>();

    static State load() {
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("user.dir"), "stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            return Backend.GSON.fromJson(in, State.class);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    public Agent agent(String id) {
        for (Agent agent : agents) {
            if (agent.id.equals(id)) return agent;
        }
        return null;
    }

    // The agent whose id and SecretKey match, else null.
    public Agent agentBySecret(String id, String secretKey) {
        Agent agent = agent(id);
        return agent != null && agent.secretKey.equals(secretKey) ? agent : null;
    }

    // Records an operation and returns its new InvoiceId.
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
        operations.add(operation);
        return operation.invoiceId;
    }
}
