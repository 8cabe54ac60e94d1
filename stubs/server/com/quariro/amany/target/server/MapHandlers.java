// Endpoints of the backend replacement for maps (the shop's position and nearby points of sale):
// usermapapi keeps the agent's position, listusermapapi answers the other shops' positions
// within data/maps.json "radiusKm" of the given one, nearest first.
package com.quariro.amany.target.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import static com.quariro.amany.target.server.Backend.json;
import static com.quariro.amany.target.server.Backend.map;
import static com.quariro.amany.target.server.Backend.text;

class MapHandlers implements Backend.Group {

    @Override
    public void register(Backend backend) {
        backend.on("POST", "/api/servicesapi/usermapapi", MapHandlers::sendPlace);
        backend.on("POST", "/api/servicesapi/listusermapapi", MapHandlers::nearest);
    }

    // usermapapi, body {tooken, userid, lang: longitude, lut: latitude}: keeps the shop's position.
    static MockResponse sendPlace(Backend.Call call) {
        State.Agent agent = call.state().agentBySecret(call.field("userid"), call.field("tooken"));
        if (agent == null) return json(map("status", "tookeen not found"));
        Double lat = number(call.field("lut")), lng = number(call.field("lang"));
        if (lat == null || lng == null) return json(map("status", "Invalid position"));
        JsonObject position = new JsonObject();
        position.addProperty("lut", call.field("lut"));
        position.addProperty("lang", call.field("lang"));
        positions(call).add(agent.id, position);
        return json(map("status", "done"));
    }

    // listusermapapi, body [{tooken, userid, lang, lut}]: [{p: {lut, lang}}] of the other shops in
    // the radius.
    static MockResponse nearest(Backend.Call call) {
        JsonObject body = call.json != null && call.json.isJsonArray() && call.json.getAsJsonArray().size() > 0
                ? call.json.getAsJsonArray().get(0).getAsJsonObject() : new JsonObject();
        State.Agent agent = call.state().agentBySecret(text(body, "userid"), text(body, "tooken"));
        if (agent == null) return json(Collections.singletonList("tookeen not found"));
        Double lat = number(text(body, "lut")), lng = number(text(body, "lang"));
        List<Object[]> near = new ArrayList<>();
        if (lat != null && lng != null) {
            double radius = call.state().data("maps").get("radiusKm").getAsDouble();
            for (Map.Entry<String, JsonElement> shop : positions(call).entrySet()) {
                JsonObject p = shop.getValue().getAsJsonObject();
                double km = distanceKm(lat, lng, p.get("lut").getAsDouble(), p.get("lang").getAsDouble());
                if (!shop.getKey().equals(agent.id) && km <= radius) near.add(new Object[]{km, p});
            }
        }
        near.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        JsonArray answer = new JsonArray();
        for (Object[] shop : near) {
            JsonObject item = new JsonObject();
            item.add("p", (JsonObject) shop[1]);
            answer.add(item);
        }
        return json(answer);
    }

    private static JsonObject positions(Backend.Call call) {
        return call.state().data("maps").getAsJsonObject("positions");
    }

    private static Double number(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    // Great-circle distance (haversine).
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
