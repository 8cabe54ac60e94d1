// The account endpoints: Login (the app's Login screen), LoginConfirmation,
// ReSendingTheActivationCode, ACCOUNTDATA.
package com.quariro.amany.target.server;

import java.util.Random;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

import static com.quariro.amany.target.server.Backend.json;
import static com.quariro.amany.target.server.Backend.map;

class AccountHandlers implements Backend.Group {

    private static final Random RANDOM = new Random();

    @Override
    public void register(Backend backend) {
        backend.on("POST", "/api/servicesapi/Login", AccountHandlers::login);
        backend.on("POST", "/api/servicesapi/LoginConfirmation", AccountHandlers::confirm);
        backend.on("POST", "/api/servicesapi/ReSendingTheActivationCode/{CenterId}", AccountHandlers::resend);
        backend.on("POST", "/api/servicesapi/ACCOUNTDATA", AccountHandlers::accountData);
    }

    // Body {UserName: CenterId or registered user name, Password}: a fresh IpRecord and SMS code,
    // and the privileges.
    static MockResponse login(Backend.Call call) {
        State.Agent agent = call.state().agentByLogin(call.field("UserName"));
        MockResponse refused = refuse(agent);
        if (refused != null) return refused;
        if (!agent.password.equals(call.field("Password"))) return error("Wrong password");
        return json(map("Status", "Success", "CenterId", agent.id, "IpRecord", issueCode(call.state(), agent),
                "Privileges", agent.privileges));
    }

    // LoginConfirmation, body {Code, CenterId, IpRecord, FireBaseToken}. The code checked is the
    // centre's latest: after a resend, SendCode still posts the first IpRecord. Success ends the
    // centre's pending logins.
    static MockResponse confirm(Backend.Call call) {
        State state = call.state();
        State.Agent agent = state.agent(call.field("CenterId"));
        MockResponse refused = refuse(agent);
        if (refused != null) return refused;
        String code = call.field("Code");
        if (!agent.id.equals(state.logins.get(call.field("IpRecord")))
                || code == null || !code.trim().equals(state.codes.get(agent.id))) {
            return error("Wrong Code");
        }
        state.logins.values().removeIf(agent.id::equals);
        return json(map("Status", "Success", "CenterId", agent.id, "SecretKey", agent.secretKey,
                "Name", agent.name, "CashCode", agent.cashCode));
    }

    // ReSendingTheActivationCode, no body: a new IpRecord and code for the centre.
    static MockResponse resend(Backend.Call call) {
        State.Agent agent = call.state().agent(call.param("CenterId"));
        MockResponse refused = refuse(agent);
        if (refused != null) return refused;
        return json(map("Status", "Success", "IpRecord", issueCode(call.state(), agent), "CenterId", agent.id));
    }

    // ACCOUNTDATA, body {Id, tooken}: the agent's credit.
    static MockResponse accountData(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("Id"), call.field("tooken"));
        return agent == null ? json(map("status", "tookeen not found")) : json(map("cridet1", agent.credit));
    }

    private static MockResponse refuse(State.Agent agent) {
        if (agent == null) return error("Account Not Found");
        if (agent.suspended) return error("Suspended Account");
        return null;
    }

    private static MockResponse error(String message) {
        return json(map("Status", "Error", "Message", message));
    }

    // Keeps a new IpRecord for the agent and a new 4-digit code (the "SMS"); returns the IpRecord.
    private static String issueCode(State state, State.Agent agent) {
        String ipRecord = UUID.randomUUID().toString();
        state.logins.put(ipRecord, agent.id);
        // Codes run from 1000 to 9999 and are only kept in state.codes. Nothing is sent, whereas
        // the real service delivers the code to the agent by SMS.
        state.codes.put(agent.id, String.valueOf(1000 + RANDOM.nextInt(9000)));
        return ipRecord;
    }
}
