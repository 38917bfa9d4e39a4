package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
        // One summary row per device of the manager over the days sdate to edate.
        server.on("getstopagereport", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject device : Fleet.devices(server, request.get("mid"))) {
                Summary sum = new Summary(Fleet.track(server, device.getString("did"),
                        from(request.get("sdate")), to(request.get("edate"))));
                rows.put(sum.put(new JSONObject(), "TotalDriveTime", "Totalidealtime", "TotalStoppageTime")
                        .put("devicename", device.getString("dname")).put("deviceid", device.getString("did"))
                        .put("devicetype", device.getString("type")).put("TotalDistance", round(sum.km))
                        .put("AvgSpeed", round(sum.avg())).put("MaxSpeed", round(sum.max)));
            }
            return rows.toString();
        });
        // One summary row per day of the range on which the device has track points.
        server.on("gettravelreportDetails", request -> {
            JSONArray rows = new JSONArray();
            JSONObject device = Fleet.device(server, request.get("did"));
            Date end = to(request.get("edate"));
            for (Date day = from(request.get("sdate")); device != null && day.before(end); day = next(day)) {
                Summary sum = new Summary(Fleet.track(server, device.getString("did"), day, new Date(next(day).getTime() - 1)));
                if (sum.points > 0) {
                    rows.put(sum.put(new JSONObject(), "TotalDriveTime", "Totalidealtime", "TotalStoppageTime")
                            .put("devicename", device.getString("dname")).put("date", Fleet.format("yyyy-MM-dd").format(day))
                            .put("TotalDistance", round(sum.km)).put("AvgSpeed", round(sum.avg())).put("MaxSpeed", round(sum.max)));
                }
            }
            return rows.toString();
        });
        // Each stop (a run of standing points after a move) with the move that led to it.
        server.on("getstopagereportDetalisnew", request -> {
            JSONArray rows = new JSONArray();
            JSONObject device = Fleet.device(server, request.get("did"));
            List<Fleet.Point> points = device == null ? new ArrayList<>()
                    : Fleet.track(server, request.get("did"), from(request.get("sdate")), to(request.get("edate")));
            for (int start = 0, s = 1; s < points.size(); s++) {
                if (points.get(s).speed > 0 || points.get(s - 1).speed == 0) {
                    continue;
                }
                int e = s;
                while (e + 1 < points.size() && points.get(e + 1).speed == 0) {
                    e++;
                }
                Fleet.Point stop = points.get(s);
                Date departure = points.get(Math.min(e + 1, points.size() - 1)).time;
                Summary move = new Summary(points.subList(start, s + 1));
                rows.put(new JSONObject().put("dname", device.getString("dname"))
                        .put("sdate", Fleet.format("dd-MM-yyyy HH:mm").format(stop.time))
                        .put("edate", Fleet.format("dd-MM-yyyy HH:mm").format(departure))
                        .put("hold", String.valueOf(departure.getTime() - stop.time.getTime()))
                        .put("movingtime", String.valueOf(stop.time.getTime() - points.get(start).time.getTime()))
                        .put("Distance", round(move.km)).put("Averagespeed", round(move.avg()))
                        .put("lat", stop.lat).put("lang", stop.lng));
                start = e;
                s = e;
            }
            return rows.toString();
        });
        // Distance per speed band of each listed device.
        server.on("getspeedwisesummaryReport", request -> {
            String[] bands = {"5-20", "21-40", "41-60", "61-80", "81-100", "101-120", "121-140", "141-160"};
            JSONArray rows = new JSONArray();
            for (JSONObject device : listed(server, request.get("did"))) {
                List<Fleet.Point> points = Fleet.track(server, device.getString("did"),
                        from(request.get("fromdate")), to(request.get("todate")));
                double[] km = new double[bands.length];
                double total = 0;
                for (int i = 1; i < points.size(); i++) {
                    Fleet.Point a = points.get(i - 1), b = points.get(i);
                    double d = Fleet.km(a.lat, a.lng, b.lat, b.lng);
                    total += d;
                    if (b.speed >= 5 && b.speed <= 160) {
                        km[(int) ((b.speed - 1) / 20)] += d;
                    }
                }
                JSONObject row = new JSONObject().put("devicename", device.getString("dname")).put("distant", Math.round(total));
                for (int i = 0; i < bands.length; i++) {
                    row.put(bands[i], String.valueOf(round(km[i])));
                }
                rows.put(row);
            }
            return rows.toString();
        });
        // Summary of each listed device from one moment to another, with its driver.
        server.on("fleetsummaryreport", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject device : listed(server, request.get("did"))) {
                Summary sum = new Summary(Fleet.track(server, device.getString("did"),
                        from(request.get("fromdate")), to(request.get("todate"))));
                JSONObject driver = new JSONObject();
                for (JSONObject d : server.rows("drivers")) {
                    driver = d.getString("did").equals(device.getString("did")) ? d : driver;
                }
                rows.put(sum.put(new JSONObject(), "DriveTime", "idealtime", "StoppageTime")
                        .put("devicename", device.getString("dname")).put("distance", String.valueOf(round(sum.km)))
                        .put("AvgSpeed", String.valueOf(round(sum.avg()))).put("MaxSpeed", String.valueOf(round(sum.max)))
                        .put("drivername", driver.optString("name", "NA")).put("drivermobile", driver.optString("mobile", "NA")));
            }
            return rows.toString();
        });
    }

    /** Drive, idle and stop time, distance and speeds of a run of points; each span takes the state it ends in. */
    static class Summary {
        long drive, idle, stop;
        double km, max, speeds;
        int points, moving;

        Summary(List<Fleet.Point> track) {
            points = track.size();
            for (int i = 0; i < track.size(); i++) {
                Fleet.Point p = track.get(i);
                if (p.speed > 0) {
                    speeds += p.speed;
                    moving++;
                    max = Math.max(max, p.speed);
                }
                if (i > 0) {
                    Fleet.Point before = track.get(i - 1);
                    long span = p.time.getTime() - before.time.getTime();
                    if (p.speed > 0) {
                        drive += span;
                    } else if (p.ignition && before.ignition) {
                        idle += span;
                    } else {
                        stop += span;
                    }
                    km += Fleet.km(before.lat, before.lng, p.lat, p.lng);
                }
            }
        }

        double avg() {
            return moving == 0 ? 0 : speeds / moving;
        }

        /** Puts the three times in ms under the given keys. */
        JSONObject put(JSONObject row, String drive, String idle, String stop) throws Exception {
            return row.put(drive, String.valueOf(this.drive)).put(idle, String.valueOf(this.idle)).put(stop, String.valueOf(this.stop));
        }
    }

    static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /** The devices named in a comma list of ids. */
    static List<JSONObject> listed(BackendServer server, String dids) throws Exception {
        List<JSONObject> devices = new ArrayList<>();
        for (String did : dids.split(",")) {
            JSONObject device = Fleet.device(server, did.trim());
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** The moment a "yyyy-MM-dd[ H:m[:s]]" text names; a bare date is its midnight. */
    static Date from(String text) throws Exception {
        String[] parts = text.trim().split(" ");
        Date day = Fleet.format("yyyy-MM-dd").parse(parts[0]);
        if (parts.length == 1) {
            return day;
        }
        String[] hms = (parts[1] + ":0:0").split(":");
        return new Date(day.getTime() + ((Long.parseLong(hms[0]) * 60 + Long.parseLong(hms[1])) * 60 + Long.parseLong(hms[2])) * 1000);
    }

    /** Like from, but a bare date means the end of that day. */
    static Date to(String text) throws Exception {
        return text.trim().contains(" ") ? from(text) : new Date(next(from(text)).getTime() - 1);
    }

    static Date next(Date day) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }
}
