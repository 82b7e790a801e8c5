// Stand-in for the dealer's web service, collision-report part: keeps each user's reports in
// memory. submitCollisionInfo opens a report (the server assigns its id) or updates the accident
// part of one; submitOtherDriverInfo, submitPoliceInfo and submitAddnlInfo store the other parts of
// a known report; DeleteCollisionReport removes one. Every submit reply carries resultCode,
// CollisionID and userId, also when it refuses (no user, or a report that is not the user's).
package dealer.server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class CollisionActions {

    /** Report id to the report: "userId" and one object per part ("1" accident ... "4" additional). */
    private final Map<Integer, JSONObject> reports = new HashMap<Integer, JSONObject>();
    private int nextId = 501;

    static void register(DealerServer server) {
        CollisionActions actions = new CollisionActions();
        server.action("submitCollisionInfo", actions::submit);
        server.action("submitOtherDriverInfo", actions::submit);
        server.action("submitPoliceInfo", actions::submit);
        server.action("submitAddnlInfo", actions::submit);
        server.action("DeleteCollisionReport", actions::delete);
    }

    private synchronized Object submit(JSONObject request) throws Exception {
        String userId = request.optString("userId");
        boolean opens = request.getString("webservice").equals("submitCollisionInfo") && !request.has("CollisionID");
        int id = opens ? 0 : request.optInt("CollisionID", -1);
        if (userId.isEmpty()) {
            return reply(1, "No user profile", id, userId);
        }
        JSONObject report;
        if (opens) {
            id = nextId++;
            report = new JSONObject().put("userId", userId);
            reports.put(id, report);
        } else {
            report = reports.get(id);
            if (report == null || !report.getString("userId").equals(userId)) {
                return reply(1, "No such collision report", id, userId);
            }
        }
        JSONObject part = new JSONObject();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("Collision") && !key.equals("CollisionID") && !key.equals("CollisionNo")) {
                part.put(key, request.get(key));
            }
        }
        report.put(request.getString("CollisionNo"), part);
        return reply(0, "Saved", id, userId);
    }

    private synchronized Object delete(JSONObject request) throws Exception {
        JSONObject report;
        try {
            report = reports.get(Integer.parseInt(request.optString("collisionId")));
        } catch (NumberFormatException e) {
            report = null;
        }
        if (report == null || !report.getString("userId").equals(request.optString("userId"))) {
            return DealerServer.result(1, "No such collision report");
        }
        reports.remove(Integer.parseInt(request.getString("collisionId")));
        return DealerServer.result(0, "Deleted");
    }

    private static JSONObject reply(int code, String message, int id, String userId) throws Exception {
        return DealerServer.result(code, message).put("CollisionID", String.valueOf(id)).put("userId", userId);
    }
}
