package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * One vehicle's row, address, distance and stoppage time, answered from the data's devices and
 * tracks through Fleet.
 */
class VehicleOperations {

    static void register(BackendServer server) {
        server.on("getVehicleBydeviceid", request -> {
            JSONArray rows = new JSONArray();
            JSONObject device = Fleet.device(server, request.get("did"));
            if (device != null) {
                rows.put(Fleet.row(device));
            }
            return rows.toString();
        });
        server.on("getlocbydid", request -> {
            JSONArray rows = new JSONArray();
            JSONObject device = Fleet.device(server, request.get("did"));
            if (device != null) {
                rows.put(new JSONObject().put("location", device.getJSONObject("fix").getString("location")));
            }
            return rows.toString();
        });
        // The km driven on the days sdate..edate (yyyy-MM-dd) by the device in "dids".
        server.on("getodaysrunkmbydate", request -> {
            List<Fleet.Point> points = Fleet.track(server, request.get("dids"),
                    start(request.get("sdate")), end(request.get("edate")));
            double km = 0;
            for (int i = 1; i < points.size(); i++) {
                km += Fleet.km(points.get(i - 1).lat, points.get(i - 1).lng, points.get(i).lat, points.get(i).lng);
            }
            return new JSONArray().put(new JSONObject().put("todaytotalkm", String.format("%.2f", km))).toString();
        });
        // Milliseconds the device stood still (speed 0) on the days sdate..edate.
        server.on("getstopagetimebydid", request -> {
            List<Fleet.Point> points = Fleet.track(server, request.get("did").trim(),
                    start(request.get("sdate")), end(request.get("edate")));
            long stopped = 0;
            for (int i = 1; i < points.size(); i++) {
                if (points.get(i - 1).speed == 0) {
                    stopped += points.get(i).time.getTime() - points.get(i - 1).time.getTime();
                }
            }
            return new JSONArray().put(new JSONObject().put("TotalStoppageTime", String.valueOf(stopped))).toString();
        });
    }

    /** The start of a yyyy-MM-dd day (its first 10 characters). */
    static Date start(String day) throws Exception {
        return Fleet.format("yyyy-MM-dd").parse(day.substring(0, 10));
    }

    /** The last moment of a yyyy-MM-dd day. */
    static Date end(String day) throws Exception {
        return new Date(start(day).getTime() + 24 * 3600 * 1000L - 1);
    }
}
