// Stand-in for the dealer's web service, profile part (the real service cannot be had here): it
// keeps each user's personal profile, vehicles, driver's licence and plates, insurance and quote
// requests in memory, assigns user and vehicle ids, and refuses unknown users, vehicles and dealers.
// Also a plain stand-in for the Twitter sign-in service (a sign-in service, not rebuilt): the OAuth
// request token, the sign-in page, which approves at once and answers with the callback uri the
// browser would be sent to, and the access token for a verifier it issued.
package dealer.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileActions {

    private static final String[] PROFILE = {"firstName", "lastName", "phoneNumber", "email", "address",
            "postalCode", "pushNotifFlag", "token", "device"};
    private static final String[] VEHICLE = {"make", "model", "year", "transmission", "mileage", "vin", "comments"};
    private static final String[] INSURANCE = {"InsuranceVendor", "InsurancePolicyNo", "InsuranceAgentName",
            "InsuranceAgentPhone", "InsuranceAgentEmail"};

    /** The users by id: the profile fields, "vehicles" by vehicle id, the licence, "plates" and insurance. */
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> quotes = new ArrayList<JSONObject>();
    private final Map<String, String> callbacks = new HashMap<String, String>();
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private int nextId = 1000;

    static ProfileActions register(DealerServer server) {
        ProfileActions actions = new ProfileActions();
        server.action("SubmitPersonalProfile", actions::submitProfile);
        server.action("ChangePersonalProfile", actions::submitProfile);
        server.action("SubmitVehicleProfile", actions::saveVehicle);
        server.action("ChangeVehicleProfile", actions::saveVehicle);
        server.action("DeleteVehicleProfile", actions::deleteVehicle);
        server.action("submitDriverProfile", actions::submitDriver);
        server.action("submitInsuranceProfile", actions::submitInsurance);
        server.action("SubmitQuoteRequest", actions::submitQuote);
        server.path("/oauth/request_token", actions::requestToken);
        server.path("/oauth/authenticate", actions::signIn);
        server.path("/oauth/access_token", actions::accessToken);
        return actions;
    }

    private synchronized String newId() {
        return String.valueOf(nextId++);
    }

    private static boolean dealerKnown(JSONObject request) throws Exception {
        return DealerServer.readJson("dealer.json").getString("Id").equals(request.optString("dealerId"));
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String[] keys) throws Exception {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static JSONObject ok(String key, String value) throws Exception {
        return new JSONObject().put("resultCode", "0").put(key, value);
    }

    private Object submitProfile(JSONObject request) throws Exception {
        if (!dealerKnown(request)) {
            return DealerServer.result(1, "Unknown dealer");
        }
        if (request.optString("firstName").isEmpty() || request.optString("email").isEmpty()) {
            return DealerServer.result(1, "First name and e-mail are required");
        }
        String userId = request.optString("userId");
        JSONObject user = users.get(userId);
        if (request.getString("webservice").startsWith("Submit")) {
            userId = newId();
            user = new JSONObject().put("vehicles", new JSONObject()).put("plates", new JSONObject());
            users.put(userId, user);
        } else if (user == null) {
            return DealerServer.result(1, "Unknown user");
        }
        copy(request, user, PROFILE);
        return ok("userId", userId);
    }

    private Object saveVehicle(JSONObject request) throws Exception {
        JSONObject user = users.get(request.optString("userId"));
        if (!dealerKnown(request) || user == null) {
            return DealerServer.result(1, "Unknown user");
        }
        JSONObject vehicles = user.getJSONObject("vehicles");
        String vehicleId = request.optString("vehicleId");
        if (request.getString("webservice").startsWith("Submit")) {
            if (vehicles.length() >= 3) {
                return DealerServer.result(1, "No more than three vehicles");
            }
            vehicleId = newId();
            vehicles.put(vehicleId, new JSONObject());
        } else if (!vehicles.has(vehicleId)) {
            return DealerServer.result(1, "Unknown vehicle");
        }
        copy(request, vehicles.getJSONObject(vehicleId), VEHICLE);
        return ok("vehicleId", vehicleId);
    }

    private Object deleteVehicle(JSONObject request) throws Exception {
        JSONObject user = users.get(request.optString("userId"));
        if (!dealerKnown(request) || user == null || user.getJSONObject("vehicles").remove(request.optString("vehicleId")) == null) {
            return DealerServer.result(1, "Unknown vehicle");
        }
        return DealerServer.result(0, "Deleted");
    }

    /** Absent licence keys leave the stored licence as it is; the plates sent replace the stored ones. */
    private Object submitDriver(JSONObject request) throws Exception {
        JSONObject user = users.get(request.optString("userId"));
        if (user == null) {
            return DealerServer.result(1, "Unknown user");
        }
        copy(request, user, new String[]{"DriverLicense", "LicenseExpiration"});
        JSONObject plates = new JSONObject();
        for (int i = 1; i <= 3; i++) {
            if (!request.optString("PlateNo" + i).isEmpty()) {
                plates.put(request.getString("PlateNo" + i), request.optString("PlateExp" + i));
            }
        }
        user.put("plates", plates);
        return DealerServer.result(0, "Saved");
    }

    private Object submitInsurance(JSONObject request) throws Exception {
        JSONObject user = users.get(request.optString("userId"));
        if (!dealerKnown(request) || user == null) {
            return DealerServer.result(1, "Unknown user");
        }
        copy(request, user, INSURANCE);
        return ok("userId", request.getString("userId"));
    }

    /** Refused with resultCode 2, which the quote screen reports as an error. */
    private Object submitQuote(JSONObject request) throws Exception {
        if (!dealerKnown(request) || !users.containsKey(request.optString("userId"))
                || request.optString("model").isEmpty() || request.optString("mileage").isEmpty()) {
            return DealerServer.result(2, "Unknown user or vehicle");
        }
        quotes.add(request);
        return DealerServer.result(0, "Quote requested");
    }

    /**
     * Any caller gets a request token here, because no consumer key or OAuth signature is checked.
     * Twitter, by contrast, refuses a request that is not signed with a registered consumer key.
     */
    private synchronized Object requestToken(JSONObject request) {
        String token = "rt" + newId();
        callbacks.put(token, request.optString("oauth_callback"));
        return "oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true";
    }

    private synchronized Object signIn(JSONObject request) {
        String token = request.optString("oauth_token");
        if (!callbacks.containsKey(token)) {
            throw new IllegalArgumentException("Unknown request token");
        }
        String verifier = "v" + newId();
        verifiers.put(verifier, token);
        return callbacks.remove(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
    }

    /**
     * Only the verifier is checked here, and the oauth_token sent with it and the request
     * signature are ignored. Twitter, by contrast, requires a signed request whose oauth_token is
     * the request token that the verifier was issued for.
     */
    private synchronized Object accessToken(JSONObject request) {
        if (verifiers.remove(request.optString("oauth_verifier")) == null) {
            throw new IllegalArgumentException("Unknown verifier");
        }
        String id = newId();
        return "oauth_token=" + id + "-at&oauth_token_secret=as" + id + "&user_id=" + id + "&screen_name=driver" + id;
    }
}
