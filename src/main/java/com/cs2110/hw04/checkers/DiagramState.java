/*
 * Holds one row of a state table: the state number, the expected four-bit output, and the next
 * state for the input on or off. The checkers index arrays of these rows to get their expected
 * results.
 */
package com.cs2110.hw04.checkers;

public class DiagramState {
    private int number;
    private int output;
    private int nextOn;
    private int nextOff;

    public DiagramState(int number, int output, int nextOn, int nextOff) {
        this.number = number;
        this.output = output;
        this.nextOn = nextOn;
        this.nextOff = nextOff;
    }

    public int getNumber() {
        return number;
    }

    public int getOutput() {
        return output;
    }

    private int getNextOn() {
        return nextOn;
    }

    private int getNextOff() {
        return nextOff;
    }

    public int getNext(boolean on) {
        return on ? nextOn : nextOff;
    }

    /**
     * Converts a one-hot row to binary numbering by taking the ceiling of log base 2 of each state
     * number, so one-hot 8 becomes 3 and 32 becomes 5. The output is kept as it is.
     */
    public static DiagramState oneHotToReduced(DiagramState state) {
        int number = Utils.log2(state.getNumber());
        int nextOn = Utils.log2(state.getNextOn());
        int nextOff = Utils.log2(state.getNextOff());
        return new DiagramState(number, state.getOutput(), nextOn, nextOff);
    }
}
