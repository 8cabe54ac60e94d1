/*
 * Walks the sign-in flow against a freshly reset backend. Login takes the agent number and
 * password, SendCode takes the SMS code the backend generated, and Home then shows the agent's
 * name and refreshed credit. The failure tests check that wrong input produces the server's or the
 * app's message as a toast and starts no screen.
 */
package com.quariro.amany.target.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;
import com.quariro.amany.target.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, confirm the SMS code, and land on Home with the agent's credit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        // Reset for each test, so codes, passwords and credit start from the seeded data.
        backend.reset();
    }

    /**
     * Returns the SendCode screen that a successful login starts, waiting for the start because
     * login answers over the network.
     */
    private SendCode logIn(String user, String password) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.userName_login)).setText(user);
        ((EditText) login.findViewById(R.id.password_login)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return Screens.open(Screens.nextStarted(login));
    }

    @Test
    public void agentLogsInConfirmsCodeAndSeesCredit() throws Exception {
        // The code is read back from the backend, which records the one it sent to agent 1001.
        SendCode sendCode = logIn("1001", "1234");
        ((EditText) sendCode.findViewById(R.id.code)).setText(backend.lastCode("1001"));
        sendCode.findViewById(R.id.send).performClick();
        Intent next = Screens.nextStarted(sendCode);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());

        Home home = Screens.open(next);
        TextView credit = home.findViewById(R.id.home_credit);
        // api.getCredit stores the server number via optDouble, so a credit of 1500 shows as
        // "1500.0"; the wait covers the cached value shown before the reply.
        Screens.waitFor(() -> credit.getText().toString().equals("1500.0"));
        assertEquals("Al Nour Center", ((TextView) home.findViewById(R.id.home_name)).getText().toString());

        // a confirmed session starts on Home
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // With a confirmed session stored, Login starts Home by itself, with no input.
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() throws Exception {
        // The typed code is chosen to differ from the real one, whichever code the backend
        // generated.
        SendCode sendCode = logIn("1001", "1234");
        ((EditText) sendCode.findViewById(R.id.code)).setText("0000".equals(backend.lastCode("1001")) ? "1111" : "0000");
        sendCode.findViewById(R.id.send).performClick();
        Screens.waitFor(() -> "Wrong Code".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code keeps the user on SendCode, since nothing was started.
        assertNull(shadowOf(sendCode).getNextStartedActivity());
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // Empty fields are caught before any request is sent, so the toast is checked without
        // waiting.
        assertEquals(app.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.userName_login)).setText("1001");
        ((EditText) login.findViewById(R.id.password_login)).setText("9999");
        login.findViewById(R.id.btn_login).performClick();
        // The server's text is shown as it arrives.
        Screens.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.userName_login)).setText("1002");
        ((EditText) login.findViewById(R.id.password_login)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();
        // Agent 1002 is refused with the app's own string rather than a server message.
        Screens.waitFor(() -> app.getString(R.string.user_bloked).equals(ShadowToast.getTextOfLatestToast()));
        // None of the three attempts opened a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
