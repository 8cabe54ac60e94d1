// Endpoints of the backend replacement for online payments, TV channels, shop products and offers.
// The quotes and payments of these services (online ids, beIN 127, send signal 216) are the generic
// GetInvoce and PayInvoice of PaymentHandlers, on the services and bills of
// stubs/server/data/online.json; this group adds GetOnlinePaymentsServicesList (a service's product
// list), Products/GetAll and Product/{code}/Order (the shop's products and an agent's order) and
// Offers/GetAll (the offers), with the pictures of both, kept in stubs/server/data/products/ and
// data/offers/.
package com.quariro.amany.target.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static com.quariro.amany.target.server.Backend.json;
import static com.quariro.amany.target.server.Backend.map;

public class OnlineHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
        backend.on("GET", "/api/InqueryMobServices/GetOnlinePaymentsServicesList/{ServiceID}", OnlineHandlers::serviceList);
        backend.on("POST", "/api/Products/GetAll", OnlineHandlers::products);
        backend.on("POST", "/api/Product/{code}/Order", OnlineHandlers::order);
        backend.on("POST", "/api/Offers/GetAll", OnlineHandlers::offers);
        backend.on("GET", "/DepositsPhoto/{ImgUrl}", call -> picture(call, "offers", call.param("ImgUrl")));
        backend.on("GET", "/products/{name}", call -> picture(call, "products", "products/" + call.param("name")));
    }

    private static JsonObject data(Backend.Call call) {
        return call.state().data("online");
    }

    // The orders the agent has placed, oldest first: {OrderId, AgentId, Code, Price, Time}.
    public static JsonArray orders(Backend backend, String agentId) {
        JsonArray mine = new JsonArray();
        synchronized (backend) {
            for (JsonElement order : backend.state.data("online").getAsJsonArray("orders")) {
                if (order.getAsJsonObject().get("AgentId").getAsString().equals(agentId)) mine.add(order);
            }
        }
        return mine;
    }

    // GetOnlinePaymentsServicesList, no body: the service's products {Key: label, Value: face
    // value, the shhipping_val of GetInvoce}.
    static MockResponse serviceList(Backend.Call call) {
        JsonElement list = data(call).getAsJsonObject("lists").get(call.param("ServiceID"));
        return json(map("ServiceList", list == null ? new JsonArray() : list));
    }

    // Products/GetAll, body {AgentId, SecretKey}; a product's picture is
    // https://www.shop-host.example/{ImgUrl}.
    static MockResponse products(Backend.Call call) {
        if (call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey")) == null) {
            return PaymentHandlers.error(PaymentHandlers.INVALID_SECRET);
        }
        return json(map("Response", "Success", "Message", "", "Products", data(call).get("products")));
    }

    // Product/{code}/Order, body {AgentId, SecretKey}: keeps the order of that product for the
    // shop to deliver.
    static MockResponse order(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey"));
        if (agent == null) return PaymentHandlers.error(PaymentHandlers.INVALID_SECRET);
        JsonObject product = null;
        for (JsonElement item : data(call).getAsJsonArray("products")) {
            if (item.getAsJsonObject().get("Code").getAsString().equals(call.param("code"))) product = item.getAsJsonObject();
        }
        if (product == null) return PaymentHandlers.error("Product Not Found");
        JsonArray orders = data(call).getAsJsonArray("orders");
        JsonObject order = new JsonObject();
        order.addProperty("OrderId", String.valueOf(orders.size() + 1));
        order.addProperty("AgentId", agent.id);
        order.addProperty("Code", product.get("Code").getAsString());
        order.addProperty("Price", product.get("Price").getAsString());
        order.addProperty("Time", System.currentTimeMillis());
        orders.add(order);
        return json(map("Response", "Success", "Message", "Done", "OrderId", order.get("OrderId").getAsString()));
    }

    // Offers/GetAll, body {SecretKey, AgentId}: the offers; their images are
    // //DepositsPhoto/{ImgUrl}.
    static MockResponse offers(Backend.Call call) {
        if (call.state().agentBySecret(call.field("AgentId"), call.field("SecretKey")) == null) {
            return PaymentHandlers.error(PaymentHandlers.INVALID_SECRET);
        }
        return json(map("Response", "Success", "Message", "", "Offers", data(call).get("offers")));
    }

    // The picture of an offer or product (list), by the ImgUrl an item of that list names, from the
    // file of that name in stubs/server/data/{list}/; 404 for a name no item has, or no file.
    static MockResponse picture(Backend.Call call, String list, String imgUrl) throws IOException {
        File picture = new File(State.DIR + "data/" + list, new File(imgUrl).getName());
        for (JsonElement item : data(call).getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("ImgUrl").getAsString().equals(imgUrl) && picture.isFile()) {
                return new MockResponse().setHeader("Content-Type", "image/png")
                        .setBody(new Buffer().write(Files.readAllBytes(picture.toPath())));
            }
        }
        return json(404, map("Status", "Error", "Message", "No picture " + imgUrl));
    }
}
