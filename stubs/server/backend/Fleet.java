package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The data's devices and their tracks. A device's last fix is "minutesAgo" before now (never
 * before today's midnight), or "daysAgo" days back at "time"; a track day is "daysAgo" days
 * back, so the data stays current whenever it is read.
 */
public class Fleet {

    /** One point of a track. */
    public static class Point {
        public final Date time;
        public final double lat, lng, speed;
        public final boolean ignition;

        Point(Date time, double lat, double lng, double speed, boolean ignition) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
            this.speed = speed;
            this.ignition = ignition;
        }
    }

    public static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /** Midnight of the day daysAgo days before today. */
    public static Date day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return calendar.getTime();
    }

    /** The moment of a "HH:mm:ss" time on the day daysAgo days back. */
    static Date at(int daysAgo, String time) throws Exception {
        String[] hms = time.split(":");
        return new Date(day(daysAgo).getTime() + ((Long.parseLong(hms[0]) * 60 + Long.parseLong(hms[1])) * 60
                + Long.parseLong(hms[2])) * 1000);
    }

    public static List<JSONObject> devices(BackendServer server, String managerId) throws Exception {
        List<JSONObject> devices = new ArrayList<>();
        for (JSONObject device : server.rows("devices")) {
            if (String.valueOf(device.getInt("managerid")).equals(managerId)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public static JSONObject device(BackendServer server, String did) throws Exception {
        for (JSONObject device : server.rows("devices")) {
            if (device.getString("did").equals(did)) {
                return device;
            }
        }
        return null;
    }

    public static Date fixTime(JSONObject device) throws Exception {
        JSONObject fix = device.getJSONObject("fix");
        if (fix.has("minutesAgo")) {
            return new Date(Math.max(System.currentTimeMillis() - fix.getLong("minutesAgo") * 60000, day(0).getTime()));
        }
        return at(fix.getInt("daysAgo"), fix.getString("time"));
    }

    /** The fix time as the server sends it, a java.sql.Timestamp text. */
    public static String ddate(JSONObject device) throws Exception {
        return format("yyyy-MM-dd HH:mm:ss").format(fixTime(device)) + ".0";
    }

    /** moving, ideal, stop, or dead for a device without power or without a fix today. */
    public static String status(JSONObject device) throws Exception {
        JSONObject fix = device.getJSONObject("fix");
        if (!device.getString("power").equals("true") || fixTime(device).before(day(0))) {
            return "dead";
        }
        if (Double.parseDouble(fix.getString("speed")) > 0) {
            return "moving";
        }
        return fix.getString("ignition").equals("true") ? "ideal" : "stop";
    }

    /** The device row that the vehicle lists and maps read. */
    public static JSONObject row(JSONObject device) throws Exception {
        JSONObject fix = device.getJSONObject("fix");
        return new JSONObject()
                .put("did", device.getString("did"))
                .put("dname", device.getString("dname"))
                .put("type", device.getString("type"))
                .put("location", fix.getString("location"))
                .put("speed", fix.getString("speed"))
                .put("ddate", ddate(device))
                .put("ac", device.getString("ac"))
                .put("ignition", fix.getString("ignition"))
                .put("power", device.getString("power"))
                .put("latlang", fix.getDouble("lat") + "," + fix.getDouble("lng"))
                .put("lastmove", ddate(device))
                .put("Battery", device.getString("Battery"))
                .put("holdtime", fix.getString("holdtime"))
                .put("gps", device.getBoolean("gps"));
    }

    /** The device's track points from one moment to another, in time order. */
    public static List<Point> track(BackendServer server, String did, Date from, Date to) throws Exception {
        List<Point> points = new ArrayList<>();
        List<JSONObject> days = server.rows("tracks");
        days.sort((a, b) -> Integer.compare(b.optInt("daysAgo"), a.optInt("daysAgo")));
        for (JSONObject day : days) {
            if (!day.getString("did").equals(did)) {
                continue;
            }
            JSONArray rows = day.getJSONArray("points");
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                Date time = at(day.getInt("daysAgo"), row.getString(0));
                if (!time.before(from) && !time.after(to)) {
                    points.add(new Point(time, row.getDouble(1), row.getDouble(2), row.getDouble(3), row.getInt(4) == 1));
                }
            }
        }
        return points;
    }

    /** Distance in km between two points on the earth. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
