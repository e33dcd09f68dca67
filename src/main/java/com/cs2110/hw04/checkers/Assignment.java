package com.cs2110.hw04.checkers;

public class Assignment {
    /**
     * Row order matters: row 0 is the all-zero reset state. The one-hot checker starts at row 1,
     * and the reduced table drops row 0.
     */
    static final DiagramState[] ONE_HOT_STATES;
    static {
        // Each entry: (state, output, next state when input is on, next state when input is off),
        // with the states in one-hot encoding.
        ONE_HOT_STATES = new DiagramState[]{
            new DiagramState(0, 0, 1, 1),
            new DiagramState(1, 8, 2, 16),
            new DiagramState(2, 3, 4, 32),
            new DiagramState(4, 6, 8, 1),
            new DiagramState(8, 13, 16, 32),
            new DiagramState(16, 3, 32, 32),
            new DiagramState(32, 9, 2, 32),
           } ;
    }
    /**
     * Shown as the label of the checker's ON port.
     */
    static final String INPUT = "G";
    /**
     * One letter per output bit, most significant first, so output 9 shows as A__D.
     */
    static final String OUTPUTS = "ABCD";
}
