// Stand-in for the dealer's web service, service part: submitApplnInfo keeps an appointment
// request (the server assigns its alertId) and SubmitCustomerFeedback keeps a rating;
// GetAppointmentDetails answers with one of the user's appointments (seeded from
// stubs/server/data/appointments.json, or requested here) and SubmitConfirmation marks it
// confirmed. Each refuses an unknown dealer, a missing user and input the screens would not send
// (resultCode "1" with a message).
package dealer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ServiceActions {

    private static final List<String> RATINGS = Arrays.asList("Very Poor", "Poor", "Average", "Good", "Excellent");

    /** alertId to appointment: "userId", the fields the reminder shows, and "confirmed". */
    private Map<String, JSONObject> appointments;
    private final List<JSONObject> feedback = new ArrayList<JSONObject>();
    private int nextId = 900;

    static void register(DealerServer server) {
        ServiceActions actions = new ServiceActions();
        server.action("submitApplnInfo", actions::request);
        server.action("SubmitCustomerFeedback", actions::feedback);
        server.action("GetAppointmentDetails", actions::details);
        server.action("SubmitConfirmation", actions::confirm);
    }

    private Map<String, JSONObject> appointments() throws Exception {
        if (appointments == null) {
            appointments = new LinkedHashMap<String, JSONObject>();
            JSONArray seed = DealerServer.readJson("appointments.json").getJSONArray("appointments");
            for (int i = 0; i < seed.length(); i++) {
                appointments.put(seed.getJSONObject(i).getString("alertId"), seed.getJSONObject(i));
            }
        }
        return appointments;
    }

    /** Why the request is refused (another dealer, no user, a blank required field), or null. */
    private static String refusal(JSONObject request, String... required) throws Exception {
        if (!DealerServer.readJson("dealer.json").getString("Id").equals(request.optString("dealerId"))) {
            return "Unknown dealer";
        }
        if (request.optString("userId").isEmpty()) {
            return "No user profile";
        }
        for (String field : required) {
            if (request.optString(field).trim().isEmpty()) {
                return "Missing " + field;
            }
        }
        return null;
    }

    private synchronized Object request(JSONObject request) throws Exception {
        String refused = refusal(request, "AppointmentService", "AppointmentDate", "AppointmentMake");
        if (refused == null && (request.optInt("CarRental") == 1 || request.optInt("RequireShuttle") == 1)
                && request.optString("location").trim().isEmpty()) {
            refused = "Missing location";
        }
        if (refused != null) {
            return DealerServer.result(1, refused);
        }
        String id = String.valueOf(nextId++);
        appointments().put(id, new JSONObject().put("alertId", id).put("userId", request.getString("userId"))
                .put("OperationDescriptions", request.getString("AppointmentService"))
                .put("AppointmentDateTime", request.getString("AppointmentDate").trim())
                .put("VehicleMake", request.getString("AppointmentMake"))
                .put("VehicleModel", request.optString("AppointmentModel"))
                .put("VehicleYear", request.optString("AppointmentCarYear")).put("request", request));
        return DealerServer.result(0, "Appointment requested").put("alertId", id);
    }

    private synchronized Object feedback(JSONObject request) throws Exception {
        String refused = refusal(request, "service", "date");
        for (String rating : new String[]{"overall", "courtesy", "quality", "timeline"}) {
            if (refused == null && !RATINGS.contains(request.optString(rating))) {
                refused = "No " + rating + " rating";
            }
        }
        if (refused != null) {
            return DealerServer.result(1, refused);
        }
        feedback.add(request);
        return DealerServer.result(0, "Thank you for your feedback").put("feedbackId", feedback.size());
    }

    /** The user's appointment named by alertId, or null. */
    private JSONObject find(JSONObject request) throws Exception {
        JSONObject appointment = refusal(request) == null ? appointments().get(request.optString("alertId")) : null;
        return appointment != null && appointment.getString("userId").equals(request.getString("userId")) ? appointment : null;
    }

    private synchronized Object details(JSONObject request) throws Exception {
        JSONObject appointment = find(request);
        if (appointment == null) {
            return DealerServer.result(1, "No such appointment");
        }
        JSONObject reply = DealerServer.result(0, "");
        for (String key : new String[]{"OperationDescriptions", "AppointmentDateTime", "VehicleMake", "VehicleModel", "VehicleYear"}) {
            reply.put(key, appointment.getString(key));
        }
        return reply;
    }

    private synchronized Object confirm(JSONObject request) throws Exception {
        JSONObject appointment = find(request);
        if (appointment == null) {
            return DealerServer.result(1, "No such appointment");
        }
        appointment.put("confirmed", true);
        return DealerServer.result(0, "Appointment confirmed");
    }
}
