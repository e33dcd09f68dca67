/*
 * Stores per-instance checker data in Logisim, created on first use and kept in the instance
 * state. propagate writes the last test's readings, expectations and verdicts, plus running
 * totals, and paintInstance only reads them. reset restores the start values, including unused =
 * true.
 */
package com.cs2110.hw04.checkers;

import com.cburch.logisim.instance.InstanceData;
import com.cburch.logisim.instance.InstanceState;

public class StateMachineData implements InstanceData, Cloneable {
    /**
     * Number of tests since reset. It selects the expected row and decides whether the input is
     * on.
     */
    private int count;
    private boolean outputCorrect;
    private boolean transitionCorrect;
    /**
     * True from a rising-edge test until the next clock-low step, so a clock held high is tested
     * only once.
     */
    private boolean tested;
    private int output;
    private int expectedOutput;
    private int state;
    private int nextState;
    private int expectedNextState;
    private boolean on;
    /**
     * True from reset until the first clock-low step after a test. While it is set, scores are not
     * counted and the start message shows.
     */
    private boolean unused;
    /**
     * Running scores for the current run. They are cleared by reset, and the start-message path in
     * paintInstance also zeroes the output total.
     */
    private int totalCorrectOutputs;
    private int totalCorrectTransitions;

    /**
     * Returns the data already attached to the instance, or attaches a fresh one with reset
     * values, so callers never get null.
     */
    public static StateMachineData get(InstanceState state) {
        StateMachineData ret = (StateMachineData) state.getData();
        if (ret == null) {
          ret = new StateMachineData();
          state.setData(ret);
        }
        return ret;
    }

    private StateMachineData() {
        reset();
    }

    public void reset() {
        count = 0;
        tested = false;
        outputCorrect = false;
        transitionCorrect = false;
        output = 0;
        expectedOutput = 0;
        state = 0;
        nextState = 0;
        expectedNextState = 0;
        on = false;
        unused = true;
        totalCorrectOutputs = 0;
        totalCorrectTransitions = 0;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isTested() {
        return tested;
    }

    public void setTested(boolean tested) {
        this.tested = tested;
    }

    public boolean isOutputCorrect() {
        return outputCorrect;
    }

    public void setOutputCorrect(boolean outputCorrect) {
        this.outputCorrect = outputCorrect;
    }

    public boolean isTransitionCorrect() {
        return transitionCorrect;
    }

    public void setTransitionCorrect(boolean transitionCorrect) {
        this.transitionCorrect = transitionCorrect;
    }

    public int getOutput() {
        return output;
    }

    public void setOutput(int output) {
        this.output = output;
    }

    public int getExpectedOutput() {
        return expectedOutput;
    }

    public void setExpectedOutput(int expectedOutput) {
        this.expectedOutput = expectedOutput;
    }

    public int getNextState() {
        return nextState;
    }

    public void setNextState(int nextState) {
        this.nextState = nextState;
    }

    public int getExpectedNextState() {
        return expectedNextState;
    }

    public void setExpectedNextState(int expectedNextState) {
        this.expectedNextState = expectedNextState;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isUnused() {
        return unused;
    }

    public void setUnused(boolean unused) {
        this.unused = unused;
    }

    public void setTotalCorrectOutputs(int totalCorrectOutputs) {
        this.totalCorrectOutputs = totalCorrectOutputs;
    }

    public int getTotalCorrectOutputs() {
        return totalCorrectOutputs;
    }

    public int getTotalCorrectTransitions() {
        return totalCorrectTransitions;
    }

    public void setTotalCorrectTransitions(int totalCorrectTransitions) {
        this.totalCorrectTransitions = totalCorrectTransitions;
    }
}
