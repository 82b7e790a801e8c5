// Stand-in for the dealer's web service, dealer-information part: GetDealerInfo answers with the
// dealer of the requested dealerId from stubs/server/data/dealer.json, or refuses an unknown one.
package dealer.server;

import org.json.JSONArray;
import org.json.JSONObject;

class DealerInfoActions {

    static void register(DealerServer server) {
        server.action("GetDealerInfo", request -> {
            JSONObject dealer = DealerServer.readJson("dealer.json");
            if (!dealer.getString("Id").equals(request.optString("dealerId"))) {
                return DealerServer.result(1, "Unknown dealer");
            }
            return new JSONObject().put("resultCode", "0").put("getinfo", new JSONArray().put(dealer));
        });
    }
}
