/*
 * Acts as a Logisim component that steps a state-machine circuit through its table and grades it.
 * On each rising clock edge, propagate reads the single register's stored value, its port-1 value
 * and the four output pins, compares them with the row at count mod numStates, and updates the
 * scores in StateMachineData. On the following clock-low step, it forces the register to the next
 * row's state and drives the input pin. paintInstance only reads that data to draw the results,
 * and reset starts over at count 0 with the register at 0.
 */
package com.cs2110.hw04.checkers;

import com.cburch.logisim.data.Bounds;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.InstanceFactory;
import com.cburch.logisim.instance.InstancePainter;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.Port;

import java.awt.Font;
import java.awt.Graphics;
import java.lang.reflect.InvocationTargetException;

public abstract class StateMachineChecker extends InstanceFactory {
    private static final int WIDTH = 500;
    private static final int HEIGHT = 200;
    private static final int CLOCK = 0;
    private static final int RESET = 1;
    private static final int OUT_1 = 2;
    private static final int OUT_2 = 3;
    private static final int OUT_3 = 4;
    private static final int OUT_4 = 5;
    private static final int ON = 6;
    /**
     * Number of rows in one cycle. Each row is tested once with the input off and once with it on,
     * which gives the 2 × numStates totals.
     */
    private final int numStates;
    private final int numRegisterBits;
    /**
     * A next-state value below this, with nothing scored yet, is treated as not started in
     * paintInstance.
     */
    private final int startState;

    /**
     * Returns the expected rows. propagate indexes them with count mod numStates, so there must be
     * at least numStates entries.
     */
    abstract DiagramState[] getStates();

    public StateMachineChecker(String name, int numStates, int startState, int numRegisterBits) {
        super(name);
        this.numStates = numStates;
        this.numRegisterBits = numRegisterBits;
        this.startState = startState;
        setOffsetBounds(Bounds.create(0, 0, WIDTH, HEIGHT));
        Port[] ports = new Port[7];
        ports[CLOCK] = new Port(0, 0, Port.INPUT, 1);
        ports[CLOCK].setToolTip( () -> "CLK");
        ports[RESET] = new Port(0, 30, Port.INPUT, 1);
        ports[RESET].setToolTip( () -> "RST");
        ports[OUT_1] = new Port(WIDTH, 0, Port.INPUT, 1);
        ports[OUT_1].setToolTip( () -> Assignment.OUTPUTS.charAt(0) + "");
        ports[OUT_2] = new Port(WIDTH, 10, Port.INPUT, 1);
        ports[OUT_2].setToolTip( () -> Assignment.OUTPUTS.charAt(1) + "");
        ports[OUT_3] = new Port(WIDTH, 20, Port.INPUT, 1);
        ports[OUT_3].setToolTip( () -> Assignment.OUTPUTS.charAt(2) + "");
        ports[OUT_4] = new Port(WIDTH, 30, Port.INPUT, 1);
        ports[OUT_4].setToolTip( () -> Assignment.OUTPUTS.charAt(3) + "");
        ports[ON] = new Port(10, 0, Port.OUTPUT, 1);
        ports[ON].setToolTip( () -> Assignment.INPUT);
        setPorts(ports);
    }

    @Override
    public void paintInstance(InstancePainter painter) {
        painter.drawRectangle(painter.getBounds(), getName());
        int x = painter.getLocation().getX();
        int y = painter.getLocation().getY();
        StateMachineData data = StateMachineData.get(painter);
        Graphics graphics = painter.getGraphics();
        graphics.setFont(new Font("default", Font.BOLD, 16));
        // The start message stays until the first test after reset has been followed by a
        // clock-low step. It also shows while the reported next state is below the start state and
        // nothing has been scored. This path also zeroes the output total.
        if ((data.getNextState() < startState && data.getTotalCorrectTransitions() == 0 && data.getTotalCorrectOutputs() == 0) || data.isUnused()) {
            graphics.drawString("Hit the reset button, then the next button to start checking.", x + 10, y + 60);
            graphics.drawString("Note: If you see this message after clicking next more than", x + 10, y + 100);
            graphics.drawString("twice, then your register is probably storing invalid states.", x + 10, y + 120);
            data.setTotalCorrectOutputs(0);
            return;
        }
        // unused is cleared only after a test has incremented count, so count is at least 1 here
        // and this selects the row that was tested last.
        graphics.drawString("Current State: " + stateIntToString(getStates()[(data.getCount() - 1) % numStates].getNumber()),
                x + 10, y + 60);
        graphics.drawString(getPorts().get(ON).getToolTip() + ": " + data.isOn(),
                x + 10, y + 80);
        graphics.drawString("Next State: " + stateIntToString(data.getNextState()),
                x + 10, y + 120);
        graphics.drawString("Output: " + outputIntToString(data.getOutput()),
                x + 10, y + 140);
        graphics.drawString("Output Correct: " + data.isOutputCorrect(),
                x + WIDTH / 2 + 10, y + 60);
        graphics.drawString("Next State Correct: " + data.isTransitionCorrect(),
                x + WIDTH / 2 + 10, y + 80);
        graphics.drawString("Expected Next State: " + stateIntToString(data.getExpectedNextState()),
                x + WIDTH / 2 + 10, y + 120);
        graphics.drawString("Expected Output: " + outputIntToString(data.getExpectedOutput()),
                            x + WIDTH / 2 + 10, y + 140);
        // The denominator is 2 × numStates: one pass with the input off and one with it on.
        graphics.drawString("Correct Outputs: " + data.getTotalCorrectOutputs() + " / " + numStates * 2, x + 10, y + 180);
        graphics.drawString("Correct Transitions: " + data.getTotalCorrectTransitions() + " / " + numStates * 2, x + WIDTH / 2 + 10, y + 180);
        painter.drawPorts();
    }

    /**
     * Maps bits 3 down to 0 onto the letters of OUTPUTS in order, writing _ for a clear bit. With
     * ABCD, 9 (binary 1001) gives A__D.
     */
    private String outputIntToString(int output) {
        char[] outputLetters = Assignment.OUTPUTS.toCharArray();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < outputLetters.length; i++) {
            if ((output & (1 << (outputLetters.length - i - 1))) > 0) {
                result.append(outputLetters[i]);
            } else {
                result.append("_");
            }
        }
        return result.toString();
    }

    /**
     * Left-pads the binary form to numRegisterBits, so with 3 bits, 2 becomes 010. Longer values
     * are not cut.
     */
    private String stateIntToString(int state) {
        StringBuilder result = new StringBuilder(Integer.toBinaryString(state));
        while (result.length() < numRegisterBits) {
            result.insert(0, "0");
        }
        return result.toString();
    }

    /**
     * Clears all scores, drives the input pin low and loads 0 into every register, so the next
     * rising edge tests row 0.
     */
    private void reset(StateMachineData data, InstanceState state) {
        data.reset();
        state.setPort(ON, Value.FALSE, 0);
        Utils.setInternalRegisterValue(0, state);
    }

    @Override
    public void propagate(InstanceState state) {
        StateMachineData data = StateMachineData.get(state);
        if (state.getPort(RESET).toIntValue() == 1) {
            reset(data, state);
            return;
        }
        // count is the number of tests done so far. The on flag below is true only for count in
        // [n, 2n): with n = 6, count 7 gives remainders 1 and 7 (on), while count 12 gives 0 and 0
        // (off).
        int count = data.getCount();
        // The input is on during the second pass through the states.
        boolean on = count % numStates != count % (numStates*2);
        int clock = state.getPort(CLOCK).toIntValue();
        // Tests once per high clock, because tested blocks repeats until the clock goes low.
        // Testing stops once count passes 2 × numStates.
        if (clock == 1 && !data.isTested() && count <= numStates * 2) {
            int curStateNumber = 0;
            try {
                // If reflection fails, the exception is printed and the current state stays 0.
                curStateNumber = Utils.getInternalRegisterValue(state);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            int nextStateNumber = Utils.getInternalRegisterInput(state);
            int a = state.getPort(OUT_1).toIntValue();
            int b = state.getPort(OUT_2).toIntValue();
            int c = state.getPort(OUT_3).toIntValue();
            int d = state.getPort(OUT_4).toIntValue();
            // Packs the four pins with the first one at bit 3, so A = 1 and D = 1 give 9.
            int output = (a << 3) | (b << 2) | (c << 1) | d;
            data.setState(curStateNumber);
            data.setOn(on);
            data.setOutput(output);
            data.setNextState(nextStateNumber);
            DiagramState expected = getStates()[count % numStates];
            data.setExpectedOutput(expected.getOutput());
            data.setExpectedNextState(expected.getNext(on));
            boolean transitionCorrect = nextStateNumber == expected.getNext(on);
            boolean outputCorrect = output == expected.getOutput();
            data.setTransitionCorrect(transitionCorrect);
            data.setOutputCorrect(outputCorrect);
            // The first test after reset runs while unused is still true, so it is shown but never
            // scored.
            if (outputCorrect && !data.isUnused()) data.setTotalCorrectOutputs(data.getTotalCorrectOutputs() + 1);
            if (transitionCorrect && !data.isUnused()) data.setTotalCorrectTransitions(data.getTotalCorrectTransitions() + 1);
            data.setCount(count + 1);
            data.setTested(true);
        } else {
            // Runs once per low clock after a test. count has already advanced, so the register is
            // loaded with the next row's state and the input pin gets the on value for that next
            // test.
            if (clock != 1 && data.isTested()) {
                Utils.setInternalRegisterValue(getStates()[count % numStates].getNumber(), state);
                state.setPort(ON, on ? Value.TRUE : Value.FALSE, 0);
                data.setTested(false);
                data.setUnused(false);
            }
        }
     }

    public String getHelpPage() {
        return null;
    }
}
