package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The reports read from a device's track: over-speed runs, the sampled history, trips, visits to
 * a POI, digital input changes and the distance travelled per day, for the requested device(s),
 * range and limits. POIs, inputs and fuel mileage come from their own sections of the data.
 */
class HistoryReportOperations {

    static void register(BackendServer server) {
        // One row per run of points above the speed limit.
        server.on("getspeedmoniteringReport", request -> {
            List<Fleet.Point> points = track(server, request.get("deviceid"), request.get("fromdate"), request.get("todate"));
            double limit = Double.parseDouble(request.get("speedlimit"));
            JSONArray rows = new JSONArray();
            for (int i = 0; i < points.size(); i++) {
                int end = i;
                double sum = 0, max = 0;
                while (end < points.size() && points.get(end).speed > limit) {
                    sum += points.get(end).speed;
                    max = Math.max(max, points.get(end).speed);
                    end++;
                }
                if (end == i) {
                    continue;
                }
                Fleet.Point first = points.get(i), last = points.get(end - 1);
                long ms = last.time.getTime() - first.time.getTime();
                rows.put(new JSONObject().put("starttime", stamp(first.time) + ".0").put("endtime", stamp(last.time) + ".0")
                        .put("duration", ms / 3600000 + ":" + ms / 60000 % 60 + ":" + ms / 1000 % 60)
                        .put("AvgSpeed", num(sum / (end - i))).put("MaxSpeed", num(max))
                        .put("startlocaitonlatitude", num(first.lat, 5)).put("startlocaitonlangitude", num(first.lng, 5))
                        .put("endlocationlatitude", num(last.lat, 5)).put("endlocationlangitude", num(last.lng, 5)));
                i = end;
            }
            return rows.toString();
        });
        // A point every "interval" minutes, with the nearest POI.
        server.on("gethistoryreport", request -> {
            JSONObject device = Fleet.device(server, request.get("did"));
            long interval = Long.parseLong(request.get("interval")) * 60000, next = Long.MIN_VALUE;
            JSONArray rows = new JSONArray();
            for (Fleet.Point p : track(server, request.get("did"), request.get("fromdate"), request.get("todate"))) {
                if (p.time.getTime() >= next) {
                    next = p.time.getTime() + interval;
                    rows.put(new JSONObject().put("date", stamp(p.time) + ".0").put("latitute", num(p.lat, 5))
                            .put("Langitude", num(p.lng, 5)).put("speed", num(p.speed)).put("Location", near(server, device, p)));
                }
            }
            return rows.toString();
        });
        // A trip runs from the stop before moving to the next stop; "hold" is the halt after it.
        server.on("gettripreport", request -> {
            JSONObject device = Fleet.device(server, request.get("did"));
            List<Fleet.Point> points = track(server, request.get("did"), request.get("fromdate"), request.get("todate"));
            List<int[]> trips = new ArrayList<>();
            int start = -1;
            for (int i = 0; i < points.size(); i++) {
                if (start < 0 && points.get(i).speed > 0) {
                    start = Math.max(i - 1, 0);
                } else if (start >= 0 && (points.get(i).speed == 0 || i == points.size() - 1)) {
                    trips.add(new int[]{start, i});
                    start = -1;
                }
            }
            long mintrip = Long.parseLong(request.get("mintrip"));
            JSONArray rows = new JSONArray();
            for (int t = 0; t < trips.size(); t++) {
                Fleet.Point from = points.get(trips.get(t)[0]), to = points.get(trips.get(t)[1]);
                if (to.time.getTime() - from.time.getTime() < mintrip) {
                    continue;
                }
                Date halt = t + 1 < trips.size() ? points.get(trips.get(t + 1)[0]).time : points.get(points.size() - 1).time;
                double km = 0;
                for (int i = trips.get(t)[0]; i < trips.get(t)[1]; i++) {
                    km += Fleet.km(points.get(i).lat, points.get(i).lng, points.get(i + 1).lat, points.get(i + 1).lng);
                }
                rows.put(new JSONObject().put("dname", device.getString("dname")).put("frmdate", stamp(from.time))
                        .put("todate", stamp(to.time)).put("distance", num(km))
                        .put("frmloclatitute", num(from.lat, 5)).put("frmloclangitude", num(from.lng, 5))
                        .put("toloclatitute", num(to.lat, 5)).put("toloclangitude", num(to.lng, 5))
                        .put("poistartlocation", near(server, device, from))
                        .put("hold", String.valueOf(halt.getTime() - to.time.getTime())));
            }
            return rows.toString();
        });
        server.on("getpoilistByMid", request -> {
            JSONArray rows = new JSONArray();
            for (JSONObject poi : server.rows("pois")) {
                if (String.valueOf(poi.getInt("managerid")).equals(request.get("mid"))) {
                    rows.put(new JSONObject().put("plocation", poi.getString("name")));
                }
            }
            return rows.toString();
        });
        // Each stay within "km" metres of the POI gives two entries: its start, then its end.
        server.on("poihistoryreport", request -> {
            JSONObject poi = null;
            for (JSONObject row : server.rows("pois")) {
                if (String.valueOf(row.getInt("managerid")).equals(request.get("mid")) && row.getString("name").equals(request.get("poiname"))) {
                    poi = row;
                }
            }
            JSONArray rows = new JSONArray();
            if (poi == null) {
                return rows.toString();
            }
            double metres = Double.parseDouble(request.get("km"));
            Fleet.Point first = null, last = null;
            for (Fleet.Point p : track(server, request.get("did"), request.get("sdate"), request.get("edate"))) {
                boolean inside = Fleet.km(p.lat, p.lng, poi.getDouble("lat"), poi.getDouble("lng")) * 1000 <= metres;
                if (inside) {
                    first = first == null ? p : first;
                    last = p;
                } else if (first != null) {
                    visit(rows, poi, first, last);
                    first = null;
                }
            }
            if (first != null) {
                visit(rows, poi, first, last);
            }
            return rows.toString();
        });
        server.on("getdigitalinput", request -> {
            for (JSONObject inputs : server.rows("inputs")) {
                if (inputs.getString("did").equals(request.get("did"))) {
                    return inputs.getJSONArray("names").toString();
                }
            }
            return "[]";
        });
        // The periods between an input's changes, each with the state it was in.
        server.on("getinputhistoryreport", request -> {
            Date from = time(request.get("fromdate")), to = time(request.get("todate"));
            JSONArray rows = new JSONArray();
            for (JSONObject day : server.rows("inputevents")) {
                if (!day.getString("did").equals(request.get("did")) || !day.getString("input").equals(request.get("ioreport"))) {
                    continue;
                }
                JSONArray changes = day.getJSONArray("changes");
                for (int i = 0; i + 1 < changes.length(); i++) {
                    Date start = Fleet.at(day.getInt("daysAgo"), changes.getJSONArray(i).getString(0));
                    Date end = Fleet.at(day.getInt("daysAgo"), changes.getJSONArray(i + 1).getString(0));
                    if (!start.before(from) && !start.after(to)) {
                        long ms = end.getTime() - start.getTime();
                        rows.put(new JSONObject().put("starttime", stamp(start)).put("endtime", stamp(end))
                                .put("time", ms / 3600000 + ":" + ms / 60000 % 60 + ":" + ms / 1000 % 60)
                                .put("status", changes.getJSONArray(i).getString(1)));
                    }
                }
            }
            return rows.toString();
        });
        // Per device and day: the first and last fix, the km between them and the device's mileage.
        server.on("travellatlangByDate", request -> {
            JSONArray rows = new JSONArray();
            for (String did : request.get("deviceid").split(",")) {
                JSONObject device = Fleet.device(server, did);
                String milage = "";
                for (JSONObject row : server.rows("mileage")) {
                    milage = row.getString("did").equals(did) ? row.getString("milage") : milage;
                }
                List<Fleet.Point> points = track(server, did, request.get("stime"), request.get("etime"));
                for (int i = 0, first = 0; i < points.size(); i++) {
                    if (i + 1 < points.size() && day(points.get(i + 1)).equals(day(points.get(first)))) {
                        continue;
                    }
                    double km = 0;
                    for (int k = first; k < i; k++) {
                        km += Fleet.km(points.get(k).lat, points.get(k).lng, points.get(k + 1).lat, points.get(k + 1).lng);
                    }
                    rows.put(new JSONObject().put("sdate", stamp(points.get(first).time)).put("edate", stamp(points.get(i).time))
                            .put("name", device.getString("dname")).put("dis", num(km)).put("milage", milage));
                    first = i + 1;
                }
            }
            return rows.toString();
        });
    }

    /** The points of a device between two request times, "yyyy-MM-dd H:m" with optional seconds. */
    private static List<Fleet.Point> track(BackendServer server, String did, String from, String to) throws Exception {
        return Fleet.track(server, did, time(from), time(to));
    }

    private static Date time(String text) throws Exception {
        return Fleet.format(text.trim().length() > 16 ? "yyyy-MM-dd H:m:s" : "yyyy-MM-dd H:m").parse(text.trim());
    }

    private static String stamp(Date time) {
        return Fleet.format("yyyy-MM-dd HH:mm:ss").format(time);
    }

    private static String day(Fleet.Point p) {
        return Fleet.format("yyyy-MM-dd").format(p.time);
    }

    private static String num(double value) {
        return num(value, 2);
    }

    private static String num(double value, int decimals) {
        return new DecimalFormat(decimals == 2 ? "0.##" : "0.#####", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** "x.x Km From<name>" for the POI of the device's manager nearest to the point. */
    private static String near(BackendServer server, JSONObject device, Fleet.Point p) throws Exception {
        String found = "";
        double best = Double.MAX_VALUE;
        for (JSONObject poi : server.rows("pois")) {
            double km = Fleet.km(p.lat, p.lng, poi.getDouble("lat"), poi.getDouble("lng"));
            if (poi.getInt("managerid") == device.getInt("managerid") && km < best) {
                best = km;
                found = String.format(Locale.US, "%.1f Km From%s", km, poi.getString("name"));
            }
        }
        return found;
    }

    private static void visit(JSONArray rows, JSONObject poi, Fleet.Point first, Fleet.Point last) throws Exception {
        java.text.SimpleDateFormat format = Fleet.format("MMM dd, yyyy hh:mm:ss aa");
        rows.put(new JSONObject().put("startTime", format.format(first.time)).put("location", poi.getString("name")));
        rows.put(new JSONObject().put("endTime", format.format(last.time)));
    }
}
