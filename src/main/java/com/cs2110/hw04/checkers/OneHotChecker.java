/*
 * Checks against Assignment's one-hot table as it is: every row is in the cycle, the start state
 * is 1, and states are shown with length − 1 bits.
 */
package com.cs2110.hw04.checkers;

public class OneHotChecker extends StateMachineChecker {
    @Override
    DiagramState[] getStates() {
        return Assignment.ONE_HOT_STATES;
    }

    public OneHotChecker() {
        super("One-Hot Checker", Assignment.ONE_HOT_STATES.length, 1, Assignment.ONE_HOT_STATES.length - 1);
    }
}
