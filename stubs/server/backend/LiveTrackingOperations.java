package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The all-vehicles map's first load and refresh, and the SMS device commands, answered from the data's
 * devices and commands.
 */
class LiveTrackingOperations {

    static void register(BackendServer server) {
        // The manager's devices with all of the device row, as the map's 30-second refresh reads them.
        server.on("getVehileByMid", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                rows.put(Fleet.row(device));
            }
            return rows.toString();
        });
        // The manager's devices as the map's first load reads them: the device row without "location".
        server.on("getVehileByMid1", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                JSONObject row = Fleet.row(device);
                row.remove("location");
                rows.put(row);
            }
            return rows.toString();
        });
        // Each SMS command of the manager's devices, with the device's name and SIM number.
        server.on("getdevicecommandlistbymid", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                for (JSONObject command : server.rows("commands")) {
                    if (command.getString("did").equals(device.getString("did"))) {
                        rows.put(new JSONObject()
                                .put("commandname", command.getString("commandname"))
                                .put("devicename", device.getString("dname"))
                                .put("smscommand", command.getString("smscommand"))
                                .put("simno", device.optString("simno"))
                                .put("did", device.getString("did")));
                    }
                }
            }
            return rows.toString();
        });
    }
}
