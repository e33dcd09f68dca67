/*
 * Checks a binary-encoded machine against the one-hot table converted row by row, with row 0
 * dropped, so the cycle has length − 1 states and starts at 0.
 */
package com.cs2110.hw04.checkers;

public class ReducedChecker extends StateMachineChecker {
    private static final DiagramState[] states;
    static {
        states = new DiagramState[Assignment.ONE_HOT_STATES.length];
        // Rows 1 to length − 1 move down one index. The last slot stays unset, and passing
        // numStates as length − 1 keeps lookups from reaching it.
        for (int i = 1; i < Assignment.ONE_HOT_STATES.length; i++) {
            states[i - 1] = DiagramState.oneHotToReduced(Assignment.ONE_HOT_STATES[i]);
        }
    }

    @Override
    DiagramState[] getStates() {
        return states;
    }

    public ReducedChecker() {
        super("Reduced Checker", Assignment.ONE_HOT_STATES.length - 1, 0, Utils.log2(Assignment.ONE_HOT_STATES.length - 1));
    }
}
