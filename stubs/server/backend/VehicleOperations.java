package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The vehicle lists, one vehicle's row, address, distance, stoppages and track, and the engine
 * commands with their history, answered from the data's devices, tracks and requests through Fleet.
 */
class VehicleOperations {

    static void register(BackendServer server) {
        server.on("getVehileByMid", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                rows.put(Fleet.row(device));
            }
            return rows.toString();
        });
        server.on("getVehicleByStatus", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                if (Fleet.status(device).equals(request.get("status"))) {
                    rows.put(Fleet.row(device));
                }
            }
            return rows.toString();
        });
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
        // Milliseconds the device stood with its ignition off on the days sdate..edate.
        server.on("getstopagetimebydid", request -> {
            List<Fleet.Point> points = Fleet.track(server, request.get("did").trim(),
                    start(request.get("sdate")), end(request.get("edate")));
            long stopped = 0;
            for (int[] stop : stops(points)) {
                stopped += points.get(stop[1]).time.getTime() - points.get(stop[0]).time.getTime();
            }
            return new JSONArray().put(new JSONObject().put("TotalStoppageTime", String.valueOf(stopped))).toString();
        });
        // Each stoppage of the days sdate..edate with the drive that led to it.
        server.on("getstopagereportDetalisnew", request -> {
            JSONObject device = Fleet.device(server, request.get("did"));
            List<Fleet.Point> points = Fleet.track(server, request.get("did"),
                    start(request.get("sdate")), end(request.get("edate")));
            SimpleDateFormat format = Fleet.format("dd-MM-yyyy HH:mm");
            JSONArray rows = new JSONArray();
            int driveFrom = 0;
            for (int[] stop : stops(points)) {
                double km = 0, speeds = 0;
                int moving = 0;
                for (int i = driveFrom; i < stop[0]; i++) {
                    km += Fleet.km(points.get(i).lat, points.get(i).lng, points.get(i + 1).lat, points.get(i + 1).lng);
                    if (points.get(i).speed > 0) {
                        speeds += points.get(i).speed;
                        moving++;
                    }
                }
                Fleet.Point at = points.get(stop[0]);
                rows.put(new JSONObject()
                        .put("dname", device.getString("dname"))
                        .put("sdate", format.format(at.time))
                        .put("edate", format.format(points.get(stop[1]).time))
                        .put("hold", String.valueOf(points.get(stop[1]).time.getTime() - at.time.getTime()))
                        .put("movingtime", String.valueOf(at.time.getTime() - points.get(driveFrom).time.getTime()))
                        .put("Distance", String.format("%.2f", km))
                        .put("Averagespeed", String.format("%.1f", moving == 0 ? 0 : speeds / moving))
                        .put("lat", String.valueOf(at.lat))
                        .put("lang", String.valueOf(at.lng)));
                driveFrom = stop[1];
            }
            return rows.toString();
        });
        server.on("getplayback", request -> {
            SimpleDateFormat format = Fleet.format("yyyy/MM/dd HH:mm:ss");
            JSONArray rows = new JSONArray();
            for (Fleet.Point point : Fleet.track(server, request.get("did"),
                    start(request.get("sdate")), end(request.get("edate")))) {
                rows.put(new JSONObject()
                        .put("deviceId", request.get("did"))
                        .put("latitude", String.valueOf(point.lat))
                        .put("langitude", String.valueOf(point.lng))
                        .put("speed", String.valueOf(point.speed))
                        .put("DeviceDate", format.format(point.time))
                        .put("digital_2", point.ignition ? "1" : "0"));
            }
            return rows.toString();
        });
        // An engine command for the device of that name: kept in "requests" and answered.
        server.on("setAndroEvent", request -> {
            JSONObject device = null;
            for (JSONObject row : server.rows("devices")) {
                if (row.getString("dname").equals(request.get("devicename"))) {
                    device = row;
                }
            }
            String value = request.get("eventvalue");
            if (device == null || !(value.equals("ON") || value.equals("OFF"))) {
                return "Invalid request.";
            }
            String message = "Engine " + value + " command sent to " + device.getString("dname") + ".";
            server.data.getJSONArray("requests").put(new JSONObject()
                    .put("managerid", device.getInt("managerid"))
                    .put("VehicleName", device.getString("dname"))
                    .put("RequestResponse", "Sent")
                    .put("Massage", message)
                    .put("UpdatedDate", Fleet.format("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return message;
        });
        // The manager's engine commands, newest first.
        server.on("getAllRequestIdByMid", request -> {
            JSONArray rows = new JSONArray();
            List<JSONObject> requests = server.rows("requests");
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (String.valueOf(requests.get(i).getInt("managerid")).equals(request.get("mid"))) {
                    rows.put(requests.get(i));
                }
            }
            return rows.toString();
        });
    }

    /** The stoppages, ignition off and standing, as {first point, point where it ended}. */
    static List<int[]> stops(List<Fleet.Point> points) {
        List<int[]> stops = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).speed == 0 && !points.get(i).ignition) {
                int end = i;
                while (end + 1 < points.size() && points.get(end).speed == 0 && !points.get(end).ignition) {
                    end++;
                }
                stops.add(new int[]{i, end});
                i = end;
            }
        }
        return stops;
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
