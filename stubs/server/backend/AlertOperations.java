package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dashboard counts and the SMS commands of a manager's devices.
 */
class AlertOperations {

    static void register(BackendServer server) {
        // One row of counts over the manager's devices, by their state now.
        server.on("getstatus", request -> {
            int running = 0, stop = 0, ideal = 0, dead = 0, total = 0;
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                String status = Fleet.status(device);
                running += status.equals("moving") ? 1 : 0;
                stop += status.equals("stop") ? 1 : 0;
                ideal += status.equals("ideal") ? 1 : 0;
                dead += status.equals("dead") ? 1 : 0;
                total++;
            }
            return new JSONArray().put(new JSONObject().put("running", String.valueOf(running))
                    .put("stop", String.valueOf(stop)).put("ideal", String.valueOf(ideal))
                    .put("dead", String.valueOf(dead)).put("total", String.valueOf(total))).toString();
        });
        // The commands of each device of the manager: those for its type and those for it alone.
        server.on("getdevicecommandlistbymid", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                for (JSONObject command : server.rows("commands")) {
                    if (command.optString("type").equals(device.getString("type"))
                            || command.optString("did").equals(device.getString("did"))) {
                        rows.put(new JSONObject().put("commandname", command.getString("commandname"))
                                .put("devicename", device.getString("dname"))
                                .put("smscommand", command.getString("smscommand"))
                                .put("simno", device.getString("simno")).put("did", device.getString("did")));
                    }
                }
            }
            return rows.toString();
        });
    }
}
