package backend;

import org.json.JSONObject;

/**
 * Login and the push-token registration, answered from the data's accounts.
 */
class AccountOperations {

    static void register(BackendServer server) {
        // The user JSP and controllerServlet log in users; the sub-user JSP logs in sub-users.
        server.on("andro_login", request -> {
            String kind = request.endpoint.startsWith("getandrojsonforuserkrishtrack") ? "subuser" : "user";
            JSONObject account = account(server, request.get("uid"));
            if (account == null || !account.getString("kind").equals(kind)
                    || !account.getString("password").equals(request.get("passwd"))) {
                return "-1";
            }
            return account.getBoolean("active") ? String.valueOf(account.getInt("managerid")) : "-2";
        });
        // "1" when this key is already registered for the account, "0" when it is stored now.
        server.on("saveuserkey", request -> {
            JSONObject account = account(server, request.get("username"));
            if (account == null || !account.getString("password").equals(request.get("password"))) {
                return "-1";
            }
            if (request.get("key").equals(account.optString("key"))) {
                return "1";
            }
            account.put("key", request.get("key"));
            return "0";
        });
    }

    static JSONObject account(BackendServer server, String name) throws Exception {
        for (JSONObject account : server.rows("accounts")) {
            if (account.getString("name").equals(name)) {
                return account;
            }
        }
        return null;
    }
}
