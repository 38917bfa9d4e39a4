package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The password change, the alert switches and the advanced alert values. Alert flags are kept
 * as the server sends them: "true" means switched off (the app shows an unchecked switch), so
 * "on" stores "false". A manager's or device's "off" list holds the alert types switched off.
 * Advanced values not set for a manager or device are the setting's default.
 */
class SettingsOperations {

    static void register(BackendServer server) {
        // The account of the manager id on the JSP's side (user or sub-user) takes the new password.
        server.on("ChangePass", request -> {
            String kind = request.endpoint.startsWith("getandrojsonforuserkrishtrack") ? "subuser" : "user";
            JSONObject account = row(server, "accounts", "managerid", request.get("mid"), kind);
            if (account == null || !account.getString("password").equals(request.get("oldPwd"))) {
                return "Old password does not match";
            }
            account.put("password", request.get("newPwd"));
            return "Your password Reset Successfully";
        });
        server.on("Alertlisttt", request -> {
            JSONObject manager = row(server, "manageralerts", "managerid", request.get("mid"), null);
            if (manager == null) {
                return "[]";
            }
            JSONArray types = new JSONArray();
            for (JSONObject type : server.rows("alerttypes")) {
                types.put(new JSONObject().put("alertId", type.getString("alertid"))
                        .put("Alerttype", type.getString("name")).put("alertstatus", isOff(manager, type)));
            }
            return new JSONArray().put(new JSONObject().put("manageralert", manager.getString("manageralert"))
                    .put("alertsetting", types)).toString();
        });
        server.on("changemidalert", request -> set(row(server, "manageralerts", "managerid", request.get("mid"), null),
                "manageralert", null, request.get("midalert"), server));
        server.on("changemidwisealert", request -> set(row(server, "manageralerts", "managerid", request.get("mid"), null),
                null, request.get("alertId"), request.get("midalert"), server));
        server.on("chnagedevicealert", request -> set(row(server, "devicealerts", "did", request.get("did"), null),
                "devicealert", null, request.get("devicealert"), server));
        server.on("chnagedevicewisealert", request -> set(row(server, "devicealerts", "did", request.get("did"), null),
                null, request.get("alertId"), request.get("devicealert"), server));
        server.on("Alertdevicelisttt", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                JSONObject alerts = row(server, "devicealerts", "did", device.getString("did"), null);
                JSONArray types = new JSONArray();
                for (JSONObject type : server.rows("alerttypes")) {
                    types.put(new JSONObject().put("alerttype", type.getString("name"))
                            .put("ison", isOff(alerts, type)).put("alertid", type.getString("alertid")));
                }
                list.put(new JSONObject().put("did", Integer.parseInt(device.getString("did")))
                        .put("dname", device.getString("dname")).put("devicealert", alerts.getString("devicealert"))
                        .put("devicealertarry", types));
            }
            return list.toString();
        });

        server.on("getgcmalertvaluessetting", request -> {
            JSONArray devices = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                devices.put(new JSONObject().put("did", device.getString("did")).put("dname", device.getString("dname"))
                        .put("alerts", advanced(server, values(server, "deviceadvanced", "did", device.getString("did")))));
            }
            return new JSONArray().put(new JSONObject().put("devicealert", devices).put("maangeralert",
                    advanced(server, values(server, "manageradvanced", "managerid", request.get("mid"))))).toString();
        });
        server.on("savegcmalertsettingbymid", request -> save(server,
                values(server, "manageradvanced", "managerid", request.get("mid")), request));
        server.on("savegcmalertsettingbydid", request -> Fleet.device(server, request.get("did")) == null ? "0"
                : save(server, values(server, "deviceadvanced", "did", request.get("did")), request));
        // The answer is the number of values brought back to their defaults.
        server.on("resetgcmalertsettingbymid", request -> reset(values(server, "manageradvanced", "managerid", request.get("mid"))));
        server.on("resetgcmalertsettingbydid", request -> reset(values(server, "deviceadvanced", "did", request.get("did"))));
    }

    /** The row of a section whose key has the value (and, for accounts, whose kind is given), or null. */
    static JSONObject row(BackendServer server, String section, String key, String value, String kind) {
        for (JSONObject row : server.rows(section)) {
            if (String.valueOf(row.opt(key)).equals(value) && (kind == null || kind.equals(row.optString("kind")))) {
                return row;
            }
        }
        return null;
    }

    static String isOff(JSONObject alerts, JSONObject type) throws Exception {
        JSONArray off = alerts.getJSONArray("off");
        for (int i = 0; i < off.length(); i++) {
            if (off.getString(i).equals(type.getString("alertid"))) {
                return "true";
            }
        }
        return "false";
    }

    /** Switches a flag of the row, or one alert type in its "off" list; "1" when done, "0" when refused. */
    static String set(JSONObject row, String flag, String alertId, String onOff, BackendServer server) throws Exception {
        if (row == null || !Arrays.asList("on", "off").contains(onOff)
                || (flag == null && row(server, "alerttypes", "alertid", alertId, null) == null)) {
            return "0";
        }
        if (flag != null) {
            row.put(flag, String.valueOf(onOff.equals("off")));
            return "1";
        }
        JSONArray off = row.getJSONArray("off");
        for (int i = off.length() - 1; i >= 0; i--) {
            if (off.getString(i).equals(alertId)) {
                off.remove(i);
            }
        }
        if (onOff.equals("off")) {
            off.put(alertId);
        }
        return "1";
    }

    /** The advanced values set for a manager or device, created empty when none are. */
    static JSONObject values(BackendServer server, String section, String key, String id) throws Exception {
        JSONObject row = row(server, section, key, id, null);
        if (row == null) {
            row = new JSONObject().put(key, id).put("values", new JSONObject());
            server.data.getJSONArray(section).put(row);
        }
        return row.getJSONObject("values");
    }

    static JSONArray advanced(BackendServer server, JSONObject values) throws Exception {
        JSONArray alerts = new JSONArray();
        for (JSONObject setting : server.rows("advancedsettings")) {
            String id = setting.getString("settingalertid");
            alerts.put(new JSONObject(setting,
                    new String[]{"settingalertid", "Alerttype", "displaytype", "unit", "defalutvalues"})
                    .put("value", values.optString(id, setting.getString("default"))));
        }
        return alerts;
    }

    /** Stores a value of a known setting: a number, or one of a "select" setting's choices. */
    static String save(BackendServer server, JSONObject values, BackendServer.Request request) throws Exception {
        JSONObject setting = row(server, "advancedsettings", "settingalertid", request.get("settingalertId"), null);
        String value = request.get("alertvalue");
        if (setting == null || !(setting.getString("displaytype").equals("select")
                ? Arrays.asList(setting.getString("defalutvalues").split(",")).contains(value) : value.matches("\\d+"))) {
            return "0";
        }
        values.put(setting.getString("settingalertid"), value);
        return "1";
    }

    static String reset(JSONObject values) throws Exception {
        JSONArray ids = values.names();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            values.remove(ids.getString(i));
        }
        return String.valueOf(ids == null ? 0 : ids.length());
    }
}
