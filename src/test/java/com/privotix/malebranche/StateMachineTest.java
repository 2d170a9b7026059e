/*
 * Checks StateMachine over a four-state enum and LoginHandler's holding of messages. JUnit builds
 * a new instance for each test, so each test starts with a fresh machine and an empty log. The
 * machine starts with A on its stack, and toString lists the stack with its top first. Transitions
 * append to log the state that is current while they run, which shows whether they ran before or
 * after the stack changed.
 */
package com.privotix.malebranche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.privotix.malebranche.fsm.StateMachine;
import com.privotix.malebranche.login.LoginHandler;
import com.privotix.malebranche.login.OnLoginActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The state machine that MainActivity navigates with, and the handler that holds login results. */
@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    enum S { A, B, C, D }

    /**
     * Each entry is the transition's name, the current state while it ran, and the data's "k"
     * value, or "-" when there is none.
     */
    private final List<String> log = new ArrayList<>();
    private final StateMachine<S> machine = new StateMachine<>(S.class);

    /**
     * Only execute is overridden. Reading getCurrentState inside it shows the stack as it was at
     * the moment the transition ran.
     */
    private StateMachine.Transition logging(final String name) {
        return new StateMachine.TransitionAdapter() {
            @Override
            public void execute(Bundle data) {
                log.add(name + " in " + machine.getCurrentState() + " " + data.getString("k", "-"));
            }
        };
    }

    @Test
    public void pushRunsTheForwardTransitionFirstAndPopTheBackwardOneAfter() {
        // Two states register a forward transition from A to B. One state registers the transition
        // run when B is popped.
        machine.register(logging("A>B"), S.A, S.B);
        machine.register(logging("<B"), S.B);
        Bundle data = new Bundle();
        data.putString("k", "v");
        // The log shows "A>B in A v": the forward transition runs with the pushed data while A is
        // still current.
        machine.push(S.B, data);
        // Pushing the state that is already current adds nothing, as the stack [C, B, A] below
        // shows. No transition is registered for this case, so nothing is logged.
        machine.push(S.B);
        machine.push(S.C);
        assertEquals("[C, B, A]", machine.toString());

        // pop returns the state it removed. No transition is registered for leaving C, so nothing
        // is logged.
        assertEquals(S.C, machine.pop());
        // The log shows "<B in A v": the backward transition runs after B is removed, with the
        // data given to pop.
        assertEquals(S.B, machine.pop(data));
        machine.push(S.B);
        machine.pop();
        assertEquals("[A>B in A v, <B in A v, A>B in A -, <B in A -]", log.toString());
        assertEquals("[A]", machine.toString());
    }

    @Test
    public void popToUnwindsEachStateAndCanPopKeepsTheFirstTwo() {
        for (S state : S.values()) {
            machine.register(logging("<" + state), state);
        }
        // canPop is false with one or two states and true from three, so the bottom two states are
        // never popped this way.
        assertFalse(machine.canPop());
        machine.push(S.B);
        assertFalse(machine.canPop());
        machine.push(S.C);
        assertTrue(machine.canPop());
        machine.push(S.D);

        // Each state is popped in turn. Each backward transition runs with the state beneath it
        // already current: D in C, C in B, B in A.
        machine.popTo(S.A);
        assertEquals("[<D in C -, <C in B -, <B in A -]", log.toString());
        assertTrue(machine.isCurrentState(S.A));
    }

    @Test
    public void saveAndRestoreKeepTheStack() {
        machine.push(S.B);
        machine.push(S.D);
        Bundle state = new Bundle();
        machine.save(state);

        StateMachine<S> restored = new StateMachine<>(S.class);
        // restore rebuilds the whole stack from the Bundle. isPreviousState checks the state just
        // under the top.
        restored.restore(state);
        assertEquals("[D, B, A]", restored.toString());
        assertTrue(restored.isPreviousState(S.B));
        // A Bundle without saved state resets the machine to A alone.
        restored.restore(new Bundle());
        assertEquals("[A]", restored.toString());
    }

    @Test
    public void loginResultsWaitWhilePausedAndGoOutInOrderOnResume() {
        LoginHandler handler = new LoginHandler();
        handler.setOnLoginActionListener(new OnLoginActionListener() {
            public void onLoginRequested(Bundle loginData) {
            }

            public void onLoginCompleted(int code, Bundle loginResult) {
            }

            public void onLoginSuccess(Bundle loginResult) {
                log.add("success " + loginResult.getString("k"));
            }

            public void onLoginFailure(Bundle loginResult) {
                log.add("failure " + loginResult.getString("k"));
            }
        });
        // While paused, the handler holds the messages sent to it.
        handler.pause();
        handler.sendMessage(handler.obtainMessage(LoginHandler.LOGIN_SUCCESS, bundle("1")));
        handler.sendMessage(handler.obtainMessage(LoginHandler.LOGIN_FAILURE, bundle("2")));
        // Runs everything queued on the main looper, so the empty log shows that the messages were
        // held and not merely still queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", log.toString());

        // Held messages go out in the order they were sent once the handler is resumed.
        handler.resume();
        shadowOf(Looper.getMainLooper()).idle();
        handler.sendMessage(handler.obtainMessage(LoginHandler.LOGIN_FAILURE, bundle("3")));
        // An unknown message code reaches neither callback.
        handler.sendMessage(handler.obtainMessage(99, bundle("4")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success 1, failure 2, failure 3]", log.toString());
    }

    private static Bundle bundle(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("k", value);
        return bundle;
    }
}
