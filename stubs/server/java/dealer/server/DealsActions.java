// Stand-in for the dealer's web service, specials and news part: GetAllDealCategories,
// GetDealsByCategory, GetDealDetails and GetNews answer from stubs/server/data/deals.json and
// news.json for the requested dealerId, and refuse an unknown dealer, category or deal. Deal
// pictures are paths on this server, each served as the one-pixel placeholder deal.bmp (its bytes
// are all ASCII, as the server's replies are text).
package dealer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class DealsActions {

    static void register(DealerServer server) {
        try {
            JSONArray seeded = DealerServer.readJson("deals.json").getJSONArray("deals");
            for (int i = 0; i < seeded.length(); i++) {
                String image = seeded.getJSONObject(i).getString("image");
                if (!image.isEmpty() && !image.endsWith("/")) {
                    server.path(image, request -> new String(Files.readAllBytes(new File(DealerServer.DATA, "deal.bmp").toPath()), StandardCharsets.US_ASCII));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.action("GetAllDealCategories", request -> {
            JSONObject data = DealerServer.readJson("deals.json");
            if (!data.getString("dealerId").equals(request.optString("dealerId"))) {
                return DealerServer.result(1, "Unknown dealer");
            }
            JSONArray categories = data.getJSONArray("categories");
            JSONArray reply = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                int count = dealsOf(data, category.getInt("id")).length();
                reply.put(new JSONObject().put("id", category.getInt("id")).put("name", category.getString("name")).put("count", count));
            }
            return new JSONObject().put("resultCode", "0").put("categories", reply);
        });
        server.action("GetDealsByCategory", request -> {
            JSONObject data = DealerServer.readJson("deals.json");
            if (!data.getString("dealerId").equals(request.optString("dealerId"))) {
                return DealerServer.result(1, "Unknown dealer");
            }
            int categoryId = request.optInt("categoryId", -1);
            JSONArray categories = data.getJSONArray("categories");
            boolean known = false;
            for (int i = 0; i < categories.length(); i++) {
                known |= categories.getJSONObject(i).getInt("id") == categoryId;
            }
            if (!known) {
                return DealerServer.result(1, "Unknown category");
            }
            JSONArray deals = dealsOf(data, categoryId);
            JSONArray reply = new JSONArray();
            for (int i = 0; i < deals.length(); i++) {
                reply.put(new JSONObject().put("id", deals.getJSONObject(i).getInt("id")).put("name", deals.getJSONObject(i).getString("name")));
            }
            return new JSONObject().put("resultCode", "0").put("deals", reply);
        });
        server.action("GetDealDetails", request -> {
            JSONObject data = DealerServer.readJson("deals.json");
            if (!data.getString("dealerId").equals(request.optString("dealerId"))) {
                return DealerServer.result(1, "Unknown dealer");
            }
            JSONArray deals = data.getJSONArray("deals");
            for (int i = 0; i < deals.length(); i++) {
                JSONObject deal = deals.getJSONObject(i);
                if (String.valueOf(deal.getInt("id")).equals(request.optString("dealId"))) {
                    String image = deal.getString("image");
                    // This server's own address: the app's setting in-process, the default port standalone.
                    return new JSONObject().put("resultCode", "0").put("name", deal.getString("name"))
                            .put("description", deal.getString("description")).put("validFrom", deal.getString("validFrom"))
                            .put("validTo", deal.getString("validTo"))
                            .put("image", image.isEmpty() ? "" : System.getProperty("dealer.server", "http://127.0.0.1:8085") + image);
                }
            }
            return DealerServer.result(1, "Unknown deal");
        });
        server.action("GetNews", request -> {
            JSONObject data = DealerServer.readJson("news.json");
            if (!data.getString("dealerId").equals(request.optString("dealerId"))) {
                return DealerServer.result(1, "Unknown dealer");
            }
            return new JSONObject().put("resultCode", "0").put("news", data.getJSONArray("news"));
        });
    }

    private static JSONArray dealsOf(JSONObject data, int categoryId) throws Exception {
        JSONArray deals = data.getJSONArray("deals");
        JSONArray found = new JSONArray();
        for (int i = 0; i < deals.length(); i++) {
            if (deals.getJSONObject(i).getInt("categoryId") == categoryId) {
                found.put(deals.getJSONObject(i));
            }
        }
        return found;
    }
}
