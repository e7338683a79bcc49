/*
 * Tests the two-level sign-in, a supervisor first and then an employee, against the stub server,
 * and how SupLoginActivity sends the user on according to who is already signed in. Each test
 * starts from AppHarness.reset(), so nobody is signed in unless the test sets prefs through
 * superUserLogin or signIn. A successful employee sign-in also fills the coach area, page and
 * rating tables that other test classes seed by hand.
 */
package com.calvivia;

import static com.calvivia.AppHarness.click;
import static com.calvivia.AppHarness.db;
import static com.calvivia.AppHarness.launch;
import static com.calvivia.AppHarness.next;
import static com.calvivia.AppHarness.prefs;
import static com.calvivia.AppHarness.signIn;
import static com.calvivia.AppHarness.toast;
import static com.calvivia.AppHarness.type;
import static com.calvivia.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calvivia.activities.UserInfoActivity;
import com.calvivia.model.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
    }

    @Test
    public void launcherOpensTheScreenOfWhoeverIsSignedIn() {
        // With nobody signed in, the supervisor screen stays open and shows its id field.
        SupLoginActivity nobody = launch(SupLoginActivity.class);
        assertFalse(nobody.isFinishing());
        assertNotNull(nobody.findViewById(R.id.et_sup_login_username));

        // A signed-in supervisor is sent on to employee sign-in. After signIn, the same launch
        // goes on to UserInfoActivity.
        prefs().superUserLogin(new UserData("1", "SUP100", "Ravi Kumar", "supervisor"));
        next(launch(SupLoginActivity.class), EmpLoginActivity.class);

        signIn();
        next(launch(SupLoginActivity.class), UserInfoActivity.class);
    }

    @Test
    public void supervisorSignsInThenEmployeeSignsInAndTheTablesFill() throws Exception {
        SupLoginActivity supLogin = launch(SupLoginActivity.class);
        type(supLogin, R.id.et_sup_login_username, "SUP100");
        click(supLogin, R.id.btn_sup_login);
        // Sign-in finishes only after the server answers, so the test waits on prefs instead of
        // asserting at once.
        waitUntil(() -> prefs().isSuperLoggedIn());
        assertEquals("Ravi Kumar", prefs().getSuperUser().getUsername());
        EmpLoginActivity empLogin = next(supLogin, EmpLoginActivity.class);

        type(empLogin, R.id.et_login_username, "EMP200");
        click(empLogin, R.id.btn_login);
        // The employee sign-in has to store five coach areas, three pages and six ratings for
        // group 11, plus a feedback limit of "2".
        waitUntil(() -> db().getCoachArea().getCount() == 5 && db().getPages().getCount() == 3);
        assertTrue(prefs().isLoggedIn());
        assertEquals("Asha Verma", prefs().getUser().getUsername());
        assertEquals("2", prefs().getUser().getFeedbackLimit());
        assertEquals(6, db().getPageContentRate("11").getCount());
        next(empLogin, UserInfoActivity.class);
    }

    @Test
    public void signInRefusesAnEmptyIdAWrongIdAndNoNetwork() throws Exception {
        SupLoginActivity supLogin = launch(SupLoginActivity.class);
        // An empty id sets a field error before any request is made.
        click(supLogin, R.id.btn_sup_login);
        assertNotNull(((EditText) supLogin.findViewById(R.id.et_sup_login_username)).getError());

        // an employee's id is not a supervisor's
        type(supLogin, R.id.et_sup_login_username, "EMP200");
        click(supLogin, R.id.btn_sup_login);
        waitUntil(() -> "Invalid supervisor id".equals(toast()));
        assertFalse(prefs().isSuperLoggedIn());
        assertNull(shadowOf(supLogin).getNextStartedActivity());

        prefs().superUserLogin(new UserData("1", "SUP100", "Ravi Kumar", "supervisor"));
        EmpLoginActivity empLogin = launch(EmpLoginActivity.class);
        // A supervisor's id is likewise refused on the employee screen, and nobody gets signed in.
        type(empLogin, R.id.et_login_username, "SUP100");
        click(empLogin, R.id.btn_login);
        waitUntil(() -> "Invalid employee id".equals(toast()));
        assertFalse(prefs().isLoggedIn());

        // Offline, the refusal toast is checked straight after the click, without waiting for the
        // server.
        AppHarness.setOnline(false);
        type(empLogin, R.id.et_login_username, "EMP200");
        click(empLogin, R.id.btn_login);
        assertEquals("Internet is required!", toast());
        assertFalse(prefs().isLoggedIn());
    }

    @Test
    public void supervisorSignsOutFromEmployeeSignIn() {
        prefs().superUserLogin(new UserData("1", "SUP100", "Ravi Kumar", "supervisor"));
        EmpLoginActivity empLogin = launch(EmpLoginActivity.class);
        // The logout link on employee sign-in clears the supervisor login, finishes the screen and
        // opens SupLoginActivity.
        click(empLogin, R.id.tv_login_logout);
        assertFalse(prefs().isSuperLoggedIn());
        assertTrue(empLogin.isFinishing());
        next(empLogin, SupLoginActivity.class);
    }
}
