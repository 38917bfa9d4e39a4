package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reports menu and the report screens, answered from the data's report names, devices and tracks.
 */
class ReportOperations {

    static void register(BackendServer server) {
        // The report names enabled for the manager.
        server.on("getReportinfo", request -> {
            JSONArray names = new JSONArray();
            for (JSONObject reports : server.rows("reports")) {
                if (String.valueOf(reports.getInt("managerid")).equals(request.get("mid"))) {
                    JSONArray enabled = reports.getJSONArray("names");
                    for (int i = 0; i < enabled.length(); i++) {
                        names.put(new JSONObject().put("reportname", enabled.getString(i)));
                    }
                }
            }
            return names.toString();
        });
        // The manager's devices for the report pickers.
        server.on("getdevicelistByMid", request -> {
            JSONArray devices = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                devices.put(new JSONObject().put("dname", device.getString("dname"))
                        .put("did", Integer.parseInt(device.getString("did"))));
            }
            return devices.toString();
        });
    }
}
