/*
 * Drives the agent screens under Robolectric against the test backend. It covers a new centre
 * registering from Login and then logging in with a sent code, sub-agents created from the drawer
 * and from seller services, a reply that arrives after a form is left, the sub-agent list, a
 * credit transfer, an unknown centre number, and the profile with a password change. Each test
 * starts from the signed-in Home that setUp builds. Results are checked through started intents,
 * toasts, view text and the credit the backend stores. The helpers type into EditTexts, read
 * TextViews, fill the centre form, and log in afresh after clearing the stored user info so an
 * earlier session cannot carry over.
 */
package com.quariro.amany.target.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.SendCode;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Centres and sub-agents and their credit, credit transfer, profile and password. */
@RunWith(RobolectricTestRunner.class)
public class AgentsTest {

    /**
     * Signed-in Home that every test navigates from; setUp builds a new one before each test.
     */
    Home home;
    /**
     * Test backend handle, used to read the codes it sent and the credits it holds, and to make a
     * path fail.
     */
    Backend backend;

    @Before
    public void setUp() {
        home = Screens.signedIn();
        backend = Backend.start();
    }

    /**
     * Casts the view to EditText, so the id must name an EditText on that screen; any other view
     * type throws ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads through the window's decor view so that activities use the same lookup as the View
     * overload, which also serves list rows.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // The centre form of CreateNewCenter and frg_AddAgent; the language stays "English". The
    // address's domain has capitals, a digit, a hyphen and a subdomain.
    private static void fillCentre(Activity form, String mobile) {
        // The registration form, the drawer form and the seller-services form share these ids, so
        // one filler serves all three; callers add the city fields or change the mobile and
        // national id to avoid duplicates.
        type(form, R.id.Agent_Name, "zahra");
        type(form, R.id.Agent_Password, "5555");
        type(form, R.id.Agent_center_Name, "Al Zahra Center");
        type(form, R.id.Agent_full_Name, "Zahra Kamal");
        type(form, R.id.Agent_Email, "Zahra.K@Mail-2.center.example");
        type(form, R.id.Agent_Mobile, mobile);
        type(form, R.id.Agent_NationalIdNumber, "29505051234567");
    }

    /**
     * Logs in from a fresh Login screen and returns the intent it starts, or null when it starts
     * none, as when only an error toast appears.
     */
    private static Intent logIn(String user, String password) throws Exception {
        // Resetting toasts first lets the wait below tell this attempt's toast from an earlier
        // one.
        ShadowToast.reset();
        // Clearing the stored user info makes this login run as a new session instead of reusing
        // the signed-in one.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().clear().apply();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.userName_login, user);
        type(login, R.id.password_login, password);
        login.findViewById(R.id.btn_login).performClick();
        // Waits for either outcome: a started screen on success or a toast on rejection; peek
        // leaves the intent in place for the get on the next line.
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void aCentreRegistersFromLoginAndLogsIn() throws Exception {
        // Clears the stored user info so Login starts with no saved session.
        home.getSharedPreferences("userinfo", 0).edit().clear().apply();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.newCenter_login).performClick();
        Activity form = Screens.open(shadowOf(login).getNextStartedActivity());
        assertEquals(form.getString(R.string.createAcc), text(form, R.id.title));
        fillCentre(form, "01112345678");
        form.findViewById(R.id.Add_Agent_Button).performClick();
        // A successful registration goes back to Login and shows the added toast.
        assertEquals(Login.class.getName(), Screens.nextStarted(form).getComponent().getClassName());
        assertEquals(form.getString(R.string.added), ShadowToast.getTextOfLatestToast());

        // the centre logs in with the user name it chose, as no centre number was shown to it
        Activity sendCode = Screens.open(logIn("zahra", "5555"));
        // The new centre is expected to get number 1003, after the seeded 1001 and 1002, so its
        // login code is read from the backend under that number.
        type(sendCode, R.id.code, backend.lastCode("1003"));
        sendCode.findViewById(R.id.send).performClick();
        assertEquals(Home.class.getName(), Screens.nextStarted(sendCode).getComponent().getClassName());
    }

    @Test
    public void aSubAgentIsCreatedFromTheDrawerAndFromSellerServices() throws Exception {
        // The drawer form also needs city, governorate and village, and on success it goes back to
        // Home.
        Activity form = Screens.fromDrawer(home, R.string.nav_addAgent);
        fillCentre(form, "01112345678");
        type(form, R.id.city, "Tanta");
        type(form, R.id.gov, "Gharbia");
        type(form, R.id.village, "Shubra");
        form.findViewById(R.id.Add_Agent_Button).performClick();
        assertEquals(Home.class.getName(), Screens.nextStarted(form).getComponent().getClassName());

        Activity seller = Screens.fromHome(home, R.string.home_sellerServices);
        seller.findViewById(R.id.newCenter).performClick();
        Activity second = Screens.open(shadowOf(seller).getNextStartedActivity());
        fillCentre(second, "01112345678");
        second.findViewById(R.id.Add_Agent_Button).performClick();
        // The second form reuses the first form's mobile, so the backend answers with phoneExist;
        // changing both the mobile and the national id lets it through.
        Screens.waitFor(() -> second.getString(R.string.phoneExist).equals(ShadowToast.getTextOfLatestToast()));
        type(second, R.id.Agent_Mobile, "01112345679");
        type(second, R.id.Agent_NationalIdNumber, "29505051234568");
        second.findViewById(R.id.Add_Agent_Button).performClick();
        assertEquals(Home.class.getName(), Screens.nextStarted(second).getComponent().getClassName());

        // Both are the agent's sub-agents, beside the seeded 1002
        assertEquals("1002 1003 1004", centres(subAgents()));
        assertEquals(SendCode.class.getName(), logIn("1004", "5555").getComponent().getClassName());
    }

    @Test
    public void aReplyThatComesAfterTheFormIsLeftIsDropped() throws Exception {
        // Makes the create request fail for this test.
        backend.fail("/api/Agents/Create");
        // The form is built as a controller instead of being opened, so
        // Screens.leaveBeforeTheReply can drive its lifecycle while the request is still
        // outstanding; the test has no assertion of its own.
        ActivityController<Activity> form = Screens.build(Screens.drawerIntent(home, R.string.nav_addAgent));
        fillCentre(form.get(), "01112345678");
        type(form.get(), R.id.city, "Tanta");
        type(form.get(), R.id.gov, "Gharbia");
        type(form.get(), R.id.village, "Shubra");
        form.get().findViewById(R.id.Add_Agent_Button).performClick();
        Screens.leaveBeforeTheReply(form);
    }

    // The drawer entry opens the sub-agents' credit screen
    private Activity subAgents() throws Exception {
        // The drawer item starts a screen whose next started intent is the credit list, so both
        // hops are opened.
        return Screens.open(Screens.nextStarted(Screens.fromDrawer(home, R.string.nav_creditAgent)));
    }

    /**
     * Joins the centre numbers of all rows with single spaces, for example "1002 1003 1004". Row 0
     * is read before the loop so no stray space appears, which also means the list must hold at
     * least one row.
     */
    private static String centres(Activity credits) throws Exception {
        RecyclerView list = credits.findViewById(R.id.recycle_credit_agent);
        StringBuilder numbers = new StringBuilder(text(Screens.row(list, 0), R.id.centerNumber_agent));
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            numbers.append(" ").append(text(Screens.row(list, i), R.id.centerNumber_agent));
        }
        return numbers.toString();
    }

    @Test
    public void creditMovesToAnotherAgent() throws Exception {
        Activity screen = Screens.fromDrawer(home, R.string.nav_transferCredit);
        // 1002 is the seeded sub-agent; confirm looks it up and shows check_transfer once it is
        // found.
        type(screen, R.id.centerNum, "1002");
        screen.findViewById(R.id.confirm).performClick();
        Screens.waitFor(() -> screen.findViewById(R.id.check_transfer).getVisibility() == View.VISIBLE);
        assertEquals("Mona Said", text(screen, R.id.agentName));

        // 2000 is more than the agent's 1500 credit, so the check reports no_enough_credit and pay
        // stays hidden.
        type(screen, R.id.value_agent, "2000");
        type(screen, R.id.notes_agent, "weekly stock");
        screen.findViewById(R.id.check_transfer).performClick();
        Screens.waitFor(() -> screen.getString(R.string.no_enough_credit).equals(text(screen, R.id.status_transfer)));
        assertEquals(View.GONE, screen.findViewById(R.id.pay_transfer).getVisibility());

        // 100 fits: after paying, 1001 falls from 1500 to 1400 and 1002 rises from 200 to 300, as
        // the backend asserts below show.
        type(screen, R.id.value_agent, "100");
        screen.findViewById(R.id.check_transfer).performClick();
        Screens.waitFor(() -> screen.findViewById(R.id.pay_transfer).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.pay_transfer).performClick();
        assertEquals(Home.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
        assertEquals(1400, backend.credit("1001"), 0);
        assertEquals(300, backend.credit("1002"), 0);

        // The sub-agent list then shows the new 300 on 1002's row.
        RecyclerView list = subAgents().findViewById(R.id.recycle_credit_agent);
        assertEquals("300", text(Screens.row(list, 0), R.id.credit_agent));
    }

    @Test
    public void anUnknownCentreNumberEndsTheSession() throws Exception {
        Activity screen = Screens.fromDrawer(home, R.string.nav_transferCredit);
        // 9999 matches no centre; the lookup ends the session, sends the agent to Login and leaves
        // the stored token as "x".
        type(screen, R.id.centerNum, "9999");
        screen.findViewById(R.id.confirm).performClick();
        assertEquals(Login.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
        assertEquals("x", home.getSharedPreferences("userinfo", 0).getString("usertoken", ""));
    }

    @Test
    public void profileShownAndPasswordChanged() throws Exception {
        Activity screen = Screens.fromDrawer(home, R.string.nav_profile);
        // The test waits on the phone field because the profile fills in only after the reply.
        Screens.waitFor(() -> "01001234567".equals(text(screen, R.id.phoneNav)));
        assertEquals("Hassan Ali", text(screen, R.id.nameNav));
        assertEquals("alnour@center.example", text(screen, R.id.emailNav));

        screen.findViewById(R.id.changePassword).performClick();
        // The password dialog is the latest one shown, and its fields are filled directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.oldPass)).setText("9999");
        ((EditText) dialog.findViewById(R.id.newPass)).setText("4321");
        ((EditText) dialog.findViewById(R.id.retryNewPass)).setText("4321");
        dialog.findViewById(R.id.doneChange).performClick();
        // A wrong old password keeps the dialog open and shows the backend's toast; the same
        // dialog is then retried with the right one.
        Screens.waitFor(() -> "Wrong Old Password".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.findViewById(R.id.oldPass)).setText("1234");
        dialog.findViewById(R.id.doneChange).performClick();
        // After the change the agent is sent to Login; the old password is then refused with no
        // screen started, and the new one reaches SendCode.
        assertEquals(Login.class.getName(), Screens.nextStarted(screen).getComponent().getClassName());
        assertEquals(null, logIn("1001", "1234"));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(SendCode.class.getName(), logIn("1001", "4321").getComponent().getClassName());
    }
}
