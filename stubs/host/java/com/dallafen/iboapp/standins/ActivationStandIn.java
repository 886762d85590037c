// Stand-in for the activation server (IboOldService under /ibo/old/, IboService under /ibo/).
// It always refuses registration, login and activation; it answers notifications and app updates
// from stubs/data/messages.json and stubs/data/updates.json, and serves stubs/data/files/NAME
// (and files/theme.png at /theme.png, the image of the user model's theme).
package com.dallafen.iboapp.standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Refusals are non-2xx answers with {"status":false,"statusCode":..,"msg":..}: the app's suspend
 * calls throw on them (SplashActivityK falls back from android-reg to reg-device, then shows the
 * activation dialog) and its Call callbacks get no body (activate-box-new -> activationFailed).
 */
final class ActivationStandIn implements HttpHandler {

    private static final String FILES_PREFIX = "/ibo/files/";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith(FILES_PREFIX)) {
            serveFile(ex, path.substring(FILES_PREFIX.length()));
            return;
        }
        // The theme image that the user model's themes name (AppTestSupport.userModel).
        if (path.equals("/theme.png")) {
            serveFile(ex, "theme.png");
            return;
        }
        // /ibo/old/NAME (IBO_API.OLD_BASE_URL) and /ibo/NAME (IBO_API.BASE_URL) share the names:
        // the app calls IboService.getNotifications on the old base URL too.
        String name = path.substring("/ibo/".length());
        if (name.startsWith("old/")) {
            name = name.substring("old/".length());
        }
        StandInServers.drainBody(ex);
        switch (name) {
            case "android-reg":
            case "device-reg":
            case "get-detail":
            case "custAuth":
                refuse(ex, name.equals("custAuth") ? 401 : 403, "LOGIN_REFUSED",
                        "This device is not registered and cannot log in.");
                return;
            case "reg-device":
                refuse(ex, 403, "REGISTRATION_REFUSED", "Device registration is refused.");
                return;
            case "activate-box-new":
            case "custAuthActiCode":
                refuse(ex, name.equals("custAuthActiCode") ? 401 : 403, "ACTIVATION_REFUSED",
                        "The activation code is not accepted.");
                return;
            default:
                break;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            refuse(ex, 405, "METHOD_NOT_ALLOWED", "Use POST.");
            return;
        }
        switch (name) {
            case "get-notif":
            case "message-list":
                StandInServers.sendJson(ex, 200, messages());
                return;
            case "appupdates":
                StandInServers.sendJson(ex, 200, updates());
                return;
            default:
                refuse(ex, 404, "NOT_FOUND", "Unknown endpoint.");
        }
    }

    private static void refuse(HttpExchange ex, int httpCode, String statusCode, String msg) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", false);
        body.addProperty("statusCode", statusCode);
        body.addProperty("httpCode", String.valueOf(httpCode));
        body.addProperty("msg", msg);
        body.add("data", JsonNull.INSTANCE);
        StandInServers.sendJson(ex, httpCode, body);
    }

    /** IboMessagesModel: {status, statusCode, msg, data:{IBOMessage:[...]}} */
    private static JsonObject messages() throws IOException {
        JsonArray source = StandInServers.readData("messages.json").getAsJsonArray("messages");
        JsonArray list = new JsonArray();
        for (JsonElement e : source) {
            JsonObject m = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", str(m, "id"));
            out.addProperty("title", str(m, "title"));
            out.addProperty("description", str(m, "description"));
            out.addProperty("status", m.has("status") ? m.get("status").getAsInt() : 0);
            out.addProperty("start_time", str(m, "start_time"));
            out.addProperty("end_time", str(m, "end_time"));
            out.addProperty("created_at", str(m, "created_at"));
            out.addProperty("updated_at", str(m, "updated_at"));
            list.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("IBOMessage", list);
        return envelope(data, list.size() + " message(s)");
    }

    /** IboUpdateModel: {status, statusCode, msg, data:{IBOPLAYERAPP:[{id, app_version, update_url, ...}]}} */
    private static JsonObject updates() throws IOException {
        JsonArray source = StandInServers.readData("updates.json").getAsJsonArray("versions");
        JsonArray list = new JsonArray();
        for (JsonElement e : source) {
            JsonObject v = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", v.get("id").getAsInt());
            out.addProperty("app_version", str(v, "app_version"));
            out.addProperty("update_url", StandInServers.BASE + FILES_PREFIX + str(v, "file"));
            out.addProperty("description", str(v, "description"));
            out.addProperty("module_name", "IBOPLAYERAPP");
            out.addProperty("created_at", str(v, "created_at"));
            out.addProperty("updated_at", str(v, "updated_at"));
            list.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("IBOPLAYERAPP", list);
        return envelope(data, list.size() + " version(s)");
    }

    private static JsonObject envelope(JsonObject data, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.addProperty("statusCode", "OK");
        body.addProperty("msg", msg);
        body.add("data", data);
        return body;
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        StandInServers.drainBody(ex);
        File file = name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".")
                ? StandInServers.dataFile("files" + File.separator + name) : null;
        if (file == null || !file.isFile()) {
            StandInServers.sendText(ex, 404, "not found\n");
            return;
        }
        StandInServers.send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
