package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The all-vehicles map's first load, answered from the data's devices.
 */
class LiveTrackingOperations {

    static void register(BackendServer server) {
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
    }
}
