package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Geofences of each manager, from the data's fences: list, add and delete.
 */
class FenceOperations {

    static void register(BackendServer server) {
        server.on("getfencelist", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject fence : server.rows("fences")) {
                if (fence.getString("managerid").equals(request.get("managerid"))) {
                    list.put(fence);
                }
            }
            return list.toString();
        });
        // "1" when stored; "0" without a manager, a name or a value.
        server.on("addfencedata", request -> {
            if (request.get("managerid").isEmpty() || request.get("name").isEmpty() || request.get("fencevalue").isEmpty()) {
                return "0";
            }
            int id = 0;
            for (JSONObject fence : server.rows("fences")) {
                id = Math.max(id, fence.getInt("FenceId"));
            }
            server.data.getJSONArray("fences").put(new JSONObject().put("FenceId", String.valueOf(id + 1))
                    .put("managerid", request.get("managerid")).put("fencename", request.get("name"))
                    .put("fencetype", request.get("fencetype")).put("fencevalue", request.get("fencevalue")));
            return "1";
        });
        // "1" when the fence existed and is gone, "0" otherwise.
        server.on("deletefence", request -> {
            JSONArray fences = server.data.getJSONArray("fences");
            for (int i = 0; i < fences.length(); i++) {
                if (fences.getJSONObject(i).getString("FenceId").equals(request.get("fenceid"))) {
                    fences.remove(i);
                    return "1";
                }
            }
            return "0";
        });
    }
}
