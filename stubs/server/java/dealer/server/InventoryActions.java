// Stand-in for the dealer's web service, inventory part: the search filters (GetCMake, GetALLYears,
// GetSModel, GetYears), the result lists (GetInventoryAll, GetInventoryOtherCategories) and the
// stock-number lookup (GetInventoryByStockValue) answer from stubs/server/data/inventory.json,
// filtered by the request; SubmitRequestInfo and SumbitInventoryTestDrive (spelled as the app
// sends it) are kept in memory with an id. The vehicle pictures are served from car.bmp there.
package dealer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

class InventoryActions {

    private final List<JSONObject> requests = new ArrayList<JSONObject>();
    private final List<JSONObject> testDrives = new ArrayList<JSONObject>();

    static void register(DealerServer server) {
        InventoryActions actions = new InventoryActions();
        server.action("GetCMake", request -> values(vehicles(), "c_make", "cmake", false));
        server.action("GetALLYears", request -> values(vehicles(), "year", "years", true));
        server.action("GetSModel", request -> request.has("cMake") ? values(filter(request.getString("cMake"), "%", "%"), "s_model", "smodel", false)
                : DealerServer.result(1, "Make is required"));
        server.action("GetYears", request -> request.has("cMake") && request.has("sModel")
                ? values(filter(request.getString("cMake"), request.getString("sModel"), "%"), "year", "years", true)
                : DealerServer.result(1, "Make and model are required"));
        server.action("GetInventoryAll", request -> list(vehicles(), 0, Long.MAX_VALUE));
        server.action("GetInventoryOtherCategories", request -> {
            long min, max;
            try {
                min = Long.parseLong(request.optString("minPrice", "0"));
                max = Long.parseLong(request.optString("maxPrice", "10000000"));
            } catch (NumberFormatException e) {
                return DealerServer.result(1, "Invalid price range");
            }
            return list(filter(request.optString("cMake", "%"), request.optString("sModel", "%"), request.optString("year", "%")), min, max);
        });
        server.action("GetInventoryByStockValue", request -> {
            JSONObject vehicle = find(request.optString("StockNo"));
            return vehicle == null ? DealerServer.result(1, "Unknown stock number")
                    : new JSONObject().put("resultCode", "0").put("inventory", new JSONArray().put(vehicle.getJSONObject("details")));
        });
        server.action("SubmitRequestInfo", request -> actions.keep(actions.requests, request, request.optString("stockNo"), "requestId"));
        server.action("SumbitInventoryTestDrive", request -> actions.keep(actions.testDrives, request, request.optString("StockNo"), "testDriveId"));
        server.path("/inventory/images/car.bmp", request -> new String(Files.readAllBytes(
                new java.io.File(DealerServer.DATA, "car.bmp").toPath()), StandardCharsets.US_ASCII));
    }

    private synchronized JSONObject keep(List<JSONObject> kept, JSONObject request, String stockNo, String idName) throws Exception {
        if (request.optString("userId").isEmpty()) {
            return DealerServer.result(1, "A user profile is required");
        }
        if (find(stockNo) == null || request.optString("date").isEmpty()) {
            return DealerServer.result(1, "Unknown vehicle or date");
        }
        kept.add(new JSONObject(request.toString()).put(idName, String.valueOf(kept.size() + 1)));
        return DealerServer.result(0, "Thank you").put(idName, String.valueOf(kept.size()));
    }

    private static List<JSONObject> vehicles() throws Exception {
        JSONArray all = DealerServer.readJson("inventory.json").getJSONArray("inventory");
        List<JSONObject> vehicles = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            vehicles.add(all.getJSONObject(i));
        }
        return vehicles;
    }

    private static JSONObject find(String stockNo) throws Exception {
        for (JSONObject vehicle : vehicles()) {
            if (vehicle.getString("stock_number").equals(stockNo)) {
                return vehicle;
            }
        }
        return null;
    }

    /** The vehicles of this make, model and year; "%" matches any. */
    private static List<JSONObject> filter(String make, String model, String year) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject vehicle : vehicles()) {
            if (matches(make, vehicle.getString("c_make")) && matches(model, vehicle.getString("s_model"))
                    && matches(year, vehicle.getString("year"))) {
                found.add(vehicle);
            }
        }
        return found;
    }

    private static boolean matches(String wanted, String value) {
        return wanted.equals("%") || wanted.equalsIgnoreCase(value);
    }

    /** The distinct values of one field, sorted (newest first for years), as [{field: value}, ...]. */
    private static JSONObject values(List<JSONObject> vehicles, String field, String replyKey, boolean descending) throws Exception {
        TreeSet<String> distinct = new TreeSet<String>();
        for (JSONObject vehicle : vehicles) {
            distinct.add(vehicle.getString(field));
        }
        JSONArray reply = new JSONArray();
        for (String value : descending ? distinct.descendingSet() : distinct) {
            reply.put(new JSONObject().put(field, value));
        }
        return new JSONObject().put("resultCode", "0").put(replyKey, reply);
    }

    /** The vehicles priced within min..max, without their details; picture paths made absolute. */
    private static JSONObject list(List<JSONObject> vehicles, long min, long max) throws Exception {
        String base = System.getProperty("dealer.server", "http://127.0.0.1:8085");
        JSONArray reply = new JSONArray();
        for (JSONObject vehicle : vehicles) {
            long price = Long.parseLong(vehicle.getString("list").replace(",", ""));
            if (price < min || price > max) {
                continue;
            }
            JSONObject item = new JSONObject(vehicle.toString());
            item.remove("details");
            JSONArray images = item.getJSONArray("imageaddresses");
            for (int i = 0; i < images.length(); i++) {
                String url = images.getJSONObject(i).optString("imageURL", "");
                if (url.startsWith("/")) {
                    images.getJSONObject(i).put("imageURL", base + url);
                }
            }
            reply.put(item);
        }
        return new JSONObject().put("resultCode", "0").put("inventory", reply);
    }
}
