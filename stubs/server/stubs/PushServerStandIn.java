/*
 * Stand-in for the push server (https://push-server.example/vspush/api/device_*.json), written
 * from the app's push client only. It is not part of the app. It answers JSON-RPC 2.0 POSTs:
 * device_subscribe keeps the device's pns under (device, appid), device_unsubscribe drops it,
 * device_history lists the notifications sent to it (none here, as nothing is pushed through
 * this server). Where there is an error to give (bad body, missing params, unknown device) the
 * answer is an error object {code, message, data}.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServerStandIn {

    public static final String HOST = "push-server.example";
    private static final String PATH = "/vspush/api/device_";

    /** pns of each subscribed device, by device + " " + appid. */
    private final Map<String, String> subscriptions = new ConcurrentHashMap<String, String>();

    /** Registers the push server's routes on the given server. */
    public PushServerStandIn(StubServer server) {
        server.route(HOST, PATH, this::answer);
    }

    /** The pns stored for the device of that app, or null when it is not subscribed. */
    public String pns(String device, String appId) {
        return subscriptions.get(device + " " + appId);
    }

    private StubServer.Answer answer(StubServer.Call call) {
        String method = call.path.substring(PATH.length()).replaceFirst("\\.json$", "");
        JsonObject params;
        JsonElement id = JsonNull.INSTANCE;
        try {
            JsonObject request = JsonParser.parseString(call.body).getAsJsonObject();
            id = request.has("id") ? request.get("id") : JsonNull.INSTANCE;
            params = request.getAsJsonObject("params");
        } catch (RuntimeException e) {
            return reply(id, null, error(-32700, "Parse error", String.valueOf(e.getMessage())));
        }
        String device = string(params, "device");
        String appId = string(params, "appid");
        if (device == null || appId == null) {
            return reply(id, null, error(-32602, "Invalid params", "device and appid are required"));
        }
        String key = device + " " + appId;
        JsonObject result = new JsonObject();
        switch (method) {
            case "subscribe":
                String pns = string(params, "pns");
                if (pns == null) {
                    return reply(id, null, error(-32602, "Invalid params", "pns is required"));
                }
                subscriptions.put(key, pns);
                result.addProperty("last", 0);
                result.add("tags", new JsonArray());
                return reply(id, result, null);
            case "unsubscribe":
                if (subscriptions.remove(key) == null) {
                    return reply(id, null, error(1, "Unknown device", device));
                }
                return reply(id, result, null);
            case "history":
                if (!subscriptions.containsKey(key)) {
                    return reply(id, null, error(1, "Unknown device", device));
                }
                result.addProperty("last", 0);
                result.add("notifications", new JsonArray());
                return reply(id, result, null);
            default:
                return reply(id, null, error(-32601, "Method not found", method));
        }
    }

    private static String string(JsonObject params, String name) {
        JsonElement value = params == null ? null : params.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(int code, String message, String data) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("data", data);
        return error;
    }

    private static StubServer.Answer reply(JsonElement id, JsonObject result, JsonObject error) {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        response.add("id", id);
        if (error != null) {
            response.add("error", error);
        } else {
            response.add("result", result);
        }
        return new StubServer.Answer(200, "application/json", response.toString());
    }
}
