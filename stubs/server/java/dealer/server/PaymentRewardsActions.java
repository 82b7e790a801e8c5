// Stand-in for the dealer's web service, payments, reward points and referrals part (the real
// service and the payment gateway cannot be had here). getPaymentList / getPaymentListById answer
// from the payments in stubs/server/data/payments.json, kept in memory; the gateway's page (served on
// the path the app loads) takes the card data, checks card and payment and marks the payment paid
// with a new confirmation number. The reward-points login and recent-transactions form posts answer
// from stubs/server/data/rewards.json ("null" for an unknown member). SubmitReferral keeps each
// referral and assigns it an id.
package dealer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PaymentRewardsActions {

    static final String PAGE = "/api/paymentpush/payment_interface.php";

    final Map<Integer, JSONObject> payments = new LinkedHashMap<Integer, JSONObject>();
    final List<JSONObject> referrals = new ArrayList<JSONObject>();
    private int nextConfirmation = 50001;

    static PaymentRewardsActions register(DealerServer server) {
        PaymentRewardsActions actions = new PaymentRewardsActions();
        server.action("getPaymentList", actions::paymentList);
        server.action("getPaymentListById", actions::paymentById);
        server.action("SubmitReferral", actions::submitReferral);
        server.path(PAGE, actions::paymentPage);
        // the paths of DealershipApplication.rewardPointsUrl and recentTransactionsUrl
        server.path("/RewardPoints/RewardPoints.aspx", actions::rewardLogin);
        server.path("/RecentTransactions/RecentTransactions.aspx", actions::recentTransactions);
        return actions;
    }

    private synchronized Map<Integer, JSONObject> payments() throws Exception {
        if (payments.isEmpty()) {
            JSONArray seed = DealerServer.readJson("payments.json").getJSONArray("payments");
            for (int i = 0; i < seed.length(); i++) {
                payments.put(seed.getJSONObject(i).getInt("id"), seed.getJSONObject(i));
            }
        }
        return payments;
    }

    private static JSONObject list(JSONArray list) throws Exception {
        return new JSONObject().put("resultCode", "0").put("list", list);
    }

    private synchronized Object paymentList(JSONObject request) throws Exception {
        String userId = request.optString("userId");
        if (userId.isEmpty()) {
            return DealerServer.result(1, "userId is required");
        }
        JSONArray list = new JSONArray();
        for (JSONObject payment : payments().values()) {
            if (payment.getString("uId").equals(userId)) {
                list.put(payment);
            }
        }
        return list(list);
    }

    private synchronized Object paymentById(JSONObject request) throws Exception {
        JSONObject payment = payments().get(request.optInt("paymentId", -1));
        return payment == null ? DealerServer.result(1, "Unknown payment") : list(new JSONArray().put(payment));
    }

    /** GET: the page; POST of the card data that the app handed to the page: the payment. */
    private synchronized Object paymentPage(JSONObject request) throws Exception {
        if (!request.has("pId")) {
            return new String(Files.readAllBytes(new File(DealerServer.DATA, "payment_page.html").toPath()), StandardCharsets.UTF_8);
        }
        JSONObject payment = payments().get(request.optInt("pId", -1));
        if (payment == null || !payment.getString("uId").equals(request.optString("uId"))) {
            return DealerServer.result(1, "Unknown payment");
        }
        if (!payment.getString("s").equalsIgnoreCase("Pending")) {
            return DealerServer.result(1, "This payment is " + payment.getString("s").toLowerCase());
        }
        if (!payment.getString("a").replace("$", "").equals(request.optString("amount"))) {
            return DealerServer.result(1, "The amount does not match the payment");
        }
        String number = request.optString("cardNum").replaceAll("[\\s-]", "");
        int month = request.optInt("cardEM"), year = 2000 + request.optInt("cardEY");
        Calendar now = Calendar.getInstance();
        if (request.optString("cardName").trim().length() < 3 || !luhn(number)) {
            return DealerServer.result(1, "The card was declined");
        }
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return DealerServer.result(1, "The card has expired");
        }
        String confirmation = "CN-" + nextConfirmation++;
        payment.put("s", "Paid").put("cn", confirmation);
        return new JSONObject().put("resultCode", "0").put("cn", confirmation).put("s", "Paid");
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 - (digit > 4 ? 9 : 0);
        }
        return sum % 10 == 0;
    }

    /** The member whose user name (e-mail or member number) and password match, or null. */
    private static JSONObject member(JSONObject request) throws Exception {
        JSONObject rewards = DealerServer.readJson("rewards.json");
        if (!rewards.getString("DealershipID").equals(request.optString("DealershipID"))) {
            return null;
        }
        String username = request.optString("Username");
        JSONArray members = rewards.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if ((member.getString("Username").equalsIgnoreCase(username) || member.getString("MemberID").equals(username))
                    && member.getString("Password").equals(request.optString("Password"))) {
                return member;
            }
        }
        return null;
    }

    private Object rewardLogin(JSONObject request) throws Exception {
        JSONObject member = member(request);
        if (member == null) {
            return "null";
        }
        JSONObject reply = new JSONObject();
        for (String key : new String[]{"FirstName", "LastName", "Points", "MemberID", "MemberSince", "UID"}) {
            reply.put(key, member.get(key));
        }
        return reply;
    }

    private Object recentTransactions(JSONObject request) throws Exception {
        JSONObject member = member(request);
        if (member == null || !member.getString("UID").equals(request.optString("UID"))) {
            return "null";
        }
        return member.getJSONArray("transactions");
    }

    private synchronized Object submitReferral(JSONObject request) throws Exception {
        if (request.optString("user_id").isEmpty()) {
            return DealerServer.result(1, "user_id is required");
        }
        if (request.optString("referee_name").trim().isEmpty() || !request.optString("referee_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return DealerServer.result(1, "The referee's name and a valid e-mail are required");
        }
        JSONObject referral = new JSONObject(request.toString()).put("id", referrals.size() + 1);
        referral.remove("webservice");
        referrals.add(referral);
        return DealerServer.result(0, "Referral " + referral.getInt("id") + " received");
    }
}
