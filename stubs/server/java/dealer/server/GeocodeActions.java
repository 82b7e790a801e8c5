// Stand-in for the geocoding web service behind R.string.location_address (an outside service):
// GET .../maps/api/geocode/json?address=<address or "lat,lng">&sensor=false. An address is looked
// up in stubs/server/data/addresses.json (a known address that starts with the asked one); a
// "lat,lng" gets the nearest known address. The reply is {"status", "results":[{formatted_address,
// geometry:{location:{lat,lng}}}]}, with no results when nothing matches.
package dealer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

class GeocodeActions {

    static void register(DealerServer server) {
        server.path("/maps/api/geocode/json", request -> {
            String asked = request.optString("address").trim();
            JSONArray known = DealerServer.readJson("addresses.json").getJSONArray("addresses");
            JSONArray results = new JSONArray();
            if (asked.matches("-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?")) {
                String[] point = asked.split(",");
                double lat = Double.parseDouble(point[0].trim()), lng = Double.parseDouble(point[1].trim());
                JSONObject nearest = null;
                double best = Double.MAX_VALUE;
                for (int i = 0; i < known.length(); i++) {
                    JSONObject address = known.getJSONObject(i);
                    double distance = Math.pow(address.getDouble("lat") - lat, 2) + Math.pow(address.getDouble("lng") - lng, 2);
                    if (distance < best) {
                        best = distance;
                        nearest = address;
                    }
                }
                if (nearest != null)
                    results.put(result(nearest));
            } else if (!asked.isEmpty()) {
                for (int i = 0; i < known.length(); i++) {
                    if (plain(known.getJSONObject(i).getString("formatted_address")).startsWith(plain(asked)))
                        results.put(result(known.getJSONObject(i)));
                }
            }
            return new JSONObject().put("status", asked.isEmpty() ? "INVALID_REQUEST" : results.length() > 0 ? "OK" : "ZERO_RESULTS")
                    .put("results", results);
        });
    }

    private static JSONObject result(JSONObject address) throws Exception {
        return new JSONObject().put("formatted_address", address.getString("formatted_address"))
                .put("geometry", new JSONObject().put("location",
                        new JSONObject().put("lat", address.getDouble("lat")).put("lng", address.getDouble("lng"))));
    }

    /** Lower case, with punctuation and runs of spaces folded to one space. */
    private static String plain(String address) {
        return address.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim();
    }
}
