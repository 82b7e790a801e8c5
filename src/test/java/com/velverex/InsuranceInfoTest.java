/*
 * Robolectric tests for the InsuranceInfo form. fill builds a fresh form, types vendor, policy
 * number, agent phone and email, and presses update. Each test then checks either the validation
 * toast, or the request from Users.sent() together with the stored user_profile row. A refused
 * save sends nothing, which the tests prove by comparing the TestServer received count before and
 * after.
 */
package com.velverex;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.dorrarel.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class InsuranceInfoTest {

    @Before
    public void setUp() throws Exception {
        Users.setUp();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /**
     * Returns without waiting, so a caller that expects a request must wait on isFinishing itself.
     */
    private static InsuranceInfo fill(String phone, String email) {
        InsuranceInfo form = Robolectric.buildActivity(InsuranceInfo.class).setup().get();
        Users.type(form, R.id.policy_vendor, "Acme Mutual");
        Users.type(form, R.id.policy_no, "PX-77");
        Users.type(form, R.id.agent_phone, phone);
        Users.type(form, R.id.agent_mail, email);
        form.findViewById(R.id.update).performClick();
        return form;
    }

    @Test
    public void insuranceIsSentAndKeptInTheProfileRow() throws Exception {
        String userId = Users.signUp();
        InsuranceInfo form = fill("(217) 555-0100", "agent@acme.example");
        TestServer.waitFor(form::isFinishing);
        JSONObject sent = Users.sent();
        assertEquals("submitInsuranceProfile", sent.getString("webservice"));
        assertEquals(userId, sent.getString("userId"));
        assertEquals("Acme Mutual", sent.getString("InsuranceVendor"));
        assertEquals("(217) 555-0100", sent.getString("InsuranceAgentPhone"));
        Cursor row = Users.row("user_profile");
        // The save keeps a single profile row, which also holds the policy number and the agent
        // email.
        assertEquals(1, row.getCount());
        assertEquals("PX-77", Users.column(row, "policy_number"));
        assertEquals("agent@acme.example", Users.column(row, "agent_email"));

        // A new form reads its fields back from that stored profile.
        form = Robolectric.buildActivity(InsuranceInfo.class).setup().get();
        assertEquals("Acme Mutual", Users.text(form, R.id.policy_vendor));
    }

    @Test
    public void agentPhoneAndEmailAreOptionalButChecked() throws Exception {
        Users.signUp();
        int before = TestServer.get().received.size();
        // Three digits fail the minimum-length check and letters fail the phone format. A bad
        // email is refused with or without a phone.
        fill("555", "");
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.min_phone_no), ShadowToast.getTextOfLatestToast());
        fill("555-CALL-NOW", "");
        assertEquals("Enter a valid Phone No", ShadowToast.getTextOfLatestToast());
        fill("2175550100", "agent@");
        assertEquals("Enter a valid  Agent Email", ShadowToast.getTextOfLatestToast());
        fill("", "agent@");
        assertEquals("Enter a valid  Agent Email", ShadowToast.getTextOfLatestToast());
        // None of the refused saves reached the server.
        assertEquals(before, TestServer.get().received.size());

        // Both agent fields left empty is accepted, and the phone is sent as an empty string.
        InsuranceInfo form = fill("", "");
        TestServer.waitFor(form::isFinishing);
        assertEquals("", Users.sent().getString("InsuranceAgentPhone"));
    }
}
