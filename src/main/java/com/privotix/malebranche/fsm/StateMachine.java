package com.privotix.malebranche.fsm;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps a stack of enum states; the top is the current state. Forward transitions are keyed by
 * (current, next) and backward ones by the state being popped. A new machine starts with the first
 * enum constant.
 */
public class StateMachine<S extends Enum<S>> {

    private static final String TAG = StateMachine.class.getSimpleName();

    private static final String STATE_STACK_VALUES = "stackValues";

    /*
     * array contenente tutti gli stati che si vogliono utilizzare
     */
    private S[] states;
    /*
     * stack contenente gli stati dell'applicazioni
     */
    private Deque<S> stateStack;

    /*
     * mappa contenente le transazioni associate allo stato S
     */
    private Map<S, Map<S, Transition>> forwardTransitionMap;
    /*
     * mappa contenente le transazioni associate allo stato S quando ci si deve
     * spostare all'indietro
     */
    private Map<S, Transition> backwardTransitionMap;

    public StateMachine(Class<S> states) {
        this(states, null);
    }

    public StateMachine(Class<S> states, int[] stack) {
        // Restored stacks hold ordinals that index into this array, so reordering the enum's
        // constants breaks saved stacks.
        this.states = states.getEnumConstants();
        init(stack);
        forwardTransitionMap = new HashMap<S, Map<S, Transition>>();
        backwardTransitionMap = new HashMap<S, Transition>();

        Log.d(getClass().getSimpleName(), "constructor: " + toString());
    }

    /**
     * A null stack resets to the first enum constant. Otherwise the ordinals are appended in
     * order, so index 0 becomes the top: save of [C, B, A] gives {2, 1, 0}, which rebuilds [C, B,
     * A].
     */
    private void init(int[] stack) {
        stateStack = new LinkedList<S>();

        if (stack == null) {
            S firstState = states[0];
            stateStack.push(firstState);

        } else {
            for (int stackValue : stack) {
                stateStack.offerLast(states[stackValue]);
            }
        }
    }

    /*
     * Si registrano in forwardTransaction tutte le transazioni relative ad un
     * concreto stato considerandole in avanti rispetto allo stack degli stati
     * 
     * @param t azioni associate
     * 
     * @param previousState stato precedente
     * 
     * @param nextState stato successivo
     */
    public void register(Transition t, S previousState, S nextState) {

        Map<S, Transition> stateTransitionMap = forwardTransitionMap
                .get(previousState);
        if (stateTransitionMap == null) {
            stateTransitionMap = new HashMap<S, Transition>();
            forwardTransitionMap.put(previousState, stateTransitionMap);
        }

        // A second registration for the same pair replaces the first.
        stateTransitionMap.put(nextState, t);
    }

    /*
     * Si registrano in backwardTransaction tutte le transazioni relative ad un
     * concreto stato considerandole all'indietro rispetto allo stack degli stati
     * 
     * @param t azioni associate
     * 
     * @param currentState stato corrente
     */
    public void register(Transition t, S currentState) {
        // Only one backward transition per state; a later one replaces it.
        backwardTransitionMap.put(currentState, t);
    }

    /*
     * Si pone all'inizio dello stack lo stack dell'ultimo stato pushato in
     * modo da poter in futuro ritornare ad esso
     */
    public void push(S nextState) {
        S currentState = getCurrentState();

        // Pushing the current state again does nothing: no transition, no duplicate entry.
        if (currentState != nextState) {
            Map<S, Transition> transitions = forwardTransitionMap
                    .get(currentState);

            if (transitions != null) {
                Transition t = transitions.get(nextState);

                if (t != null) {
                    // Runs before the push, so inside the transition getCurrentState still returns
                    // the old state. With no registered transition the state is pushed anyway.
                    t.execute();
                }
            }

            stateStack.push(nextState);

            Log.d(TAG, "pushCurrentState: " + this.toString());
        }
    }

    /*
     * Si pone all'inizio dello stack lo stack dell'ultimo stato pushato in
     * modo da poter in futuro ritornare ad esso (viene passato nel metodo
     * execute, il bundle args )
     */
    public void push(S nextState, Bundle args) {
        S currentState = getCurrentState();

        if (currentState != nextState) {
            Map<S, Transition> transitions = forwardTransitionMap
                    .get(currentState);

            if (transitions != null) {
                Transition t = transitions.get(nextState);

                if (t != null) {
                    t.execute(args);
                }
            }

            stateStack.push(nextState);

            Log.d(TAG, "pushCurrentState: " + this.toString());
        }
    }

    /*
     * si toglie dall'inizio dello stack il corrente stato dell'applicazione
     */
    public S pop() {
        return pop(null);
    }

    /*
     * si toglie dall'inizio dello stack il corrente stato dell'applicazione,
     * passando i dati contenuti nel bundle al metodo execute
     */
    public S pop(Bundle args) {
        // Throws NoSuchElementException on an empty stack. The backward transition runs after
        // removal, so it sees the new top as current.
        S popState = stateStack.pop();

        Log.d(getClass().getSimpleName(), "Pop state: " + popState);

        Transition t = backwardTransitionMap.get(popState);

        Log.d(getClass().getSimpleName(), "Transition: " + t);

        if (t != null) {
            if (args != null) {
                t.execute(args);
            } else {
                t.execute();
            }
        }

        Log.d(TAG, "Current stack: " + this.toString());

        return popState;
    }

    /*
     * si toglie dall'inizio dello stack il corrente stato dell'applicazione
     * fino ad uno stato specificato
     */
    public void popTo(S state) {
        S currentState = getCurrentState();

        // Stops at the target or when the stack empties, where peekFirst returns null. Each popped
        // state runs its backward transition.
        while (currentState != state && currentState != null) {
            pop();

            currentState = getCurrentState();
        }
    }

    /*
     * ritorna true se si puo rimuovere uno stato dallo stack, false altrimenti
     */
    public boolean canPop() {
        S firstState = states[0];
        // The short-circuit reaches isPreviousState only when the top is not the first state; that
        // call needs at least two entries.
        return !isCurrentState(firstState) && !isPreviousState(firstState);
    }

    /*
     * ritorna true se lo stato specificato è lo stato corrente, false
     * altrimenti
     */
    public boolean isCurrentState(S state) {
        return (state == getCurrentState());
    }

    /*
     * ritorna true se lo stato specificato è il precedente stato, false
     * altrimenti
     */
    public boolean isPreviousState(S state) {
        List<S> list = new ArrayList<S>(stateStack);
        // Throws IndexOutOfBoundsException when the stack holds fewer than two states.
        return (state == list.get(1));
    }

    /*
     * ritorna il corrente stato
     */
    public S getCurrentState() {
        return stateStack.peekFirst();
    }

    /*
     * stampa lo stack degli stati trasformandolo in tipo String
     */
    @Override
    public String toString() {
        return stateStack.toString();
    }

    /*
     * salva nel Bundle gli ordinali degli stati presenti nello stack
     */
    public void save(Bundle state) {
        Log.d(TAG, "StateMachine.save: " + this.toString());

        int count = 0;
        int[] stackArray = new int[stateStack.size()];
        for (S serializable : stateStack) {
            stackArray[count++] = serializable.ordinal();
        }
        state.putIntArray(STATE_STACK_VALUES, stackArray);
    }

    public void restore(Bundle state) {
        // With no saved array the key is absent, getIntArray returns null and init falls back to
        // the first state.
        int[] stack = state.getIntArray(STATE_STACK_VALUES);

        init(stack);

        Log.d(TAG, "StateMachine.restore: " + this.toString());
    }

    public static interface Transition {

        /*
         * effettua le transazioni relative al metodo executes
         * 
         * @param data dati passati in input
         */
        void execute(Bundle data);

        /*
         * effettua le transazioni relative al metodo
         */
        void execute();

    }

    public static class TransitionAdapter implements Transition {

        @Override
        public void execute() {
            // Forwards an empty Bundle so subclasses override only execute(Bundle).
            execute(new Bundle());
        }

        @Override
        public void execute(Bundle data) {

        }

    }

}
