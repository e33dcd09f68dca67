/*
 * Builds Logisim circuits in code and runs them in Logisim's simulator to test the checkers packed
 * in the built jar. Each Bench makes a subcircuit whose register, multiplexer and ROMs are filled
 * from a table of diagram states. It places that subcircuit in the main circuit with the chosen
 * checker and its clock and reset pins, and all of them are joined only through tunnels with
 * matching labels. The tests pulse reset and the clock through Bench, which propagates after every
 * pin change, and then read the scores from the checker's StateMachineData.
 */
package com.cs2110.hw04.checkers;

import com.cburch.logisim.circuit.Circuit;
import com.cburch.logisim.circuit.CircuitMutation;
import com.cburch.logisim.circuit.CircuitState;
import com.cburch.logisim.comp.Component;
import com.cburch.logisim.comp.ComponentFactory;
import com.cburch.logisim.comp.EndData;
import com.cburch.logisim.data.Attribute;
import com.cburch.logisim.data.AttributeSet;
import com.cburch.logisim.data.Location;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.file.Loader;
import com.cburch.logisim.file.LogisimFile;
import com.cburch.logisim.instance.Instance;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.Port;
import com.cburch.logisim.proj.Project;
import com.cburch.logisim.std.wiring.Pin;
import com.cburch.logisim.tools.AddTool;
import com.cburch.logisim.tools.Library;
import org.junit.Test;

import java.io.File;
import java.util.function.ToIntFunction;
import java.util.jar.JarFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the checkers from the built jar, loaded as Logisim loads a JAR library, in Logisim's own
 * simulator beside a subcircuit that holds a state machine built from ROMs.
 */
public class CheckersIT {
    /**
     * The jar path comes from the checkers.jar system property; if that is unset, new File(null)
     * throws, so the class cannot initialise.
     */
    private static final File JAR = new File(System.getProperty("checkers.jar"));

    private static Library loadCheckers(Loader loader) throws Exception {
        try (JarFile jar = new JarFile(JAR)) {
            // Logisim's loader is handed the class named by the manifest's Library-Class
            // attribute, not a class fixed in this test.
            String className = jar.getManifest().getMainAttributes().getValue("Library-Class");
            return loader.loadJarLibrary(JAR, className);
        }
    }

    @Test
    public void logisimLoadsTheLibraryWithBothCheckers() throws Exception {
        Library library = loadCheckers(new Loader(null));
        assertEquals("Checking Tools", library.getDisplayName());
        // The tools are checked by position, so this also fixes their order in the library.
        assertEquals("One-Hot Checker", library.getTools().get(0).getDisplayName());
        assertEquals("Reduced Checker", library.getTools().get(1).getDisplayName());
    }

    @Test
    public void oneHotCheckerScoresACorrectMachineFully() throws Exception {
        Bench bench = new Bench("One-Hot Checker", Assignment.ONE_HOT_STATES, 6, 1);
        bench.reset();
        bench.clock(15);
        // Fifteen clock pulses give fifteen samples, but the first sample after reset is not
        // scored, so fourteen are counted.
        assertEquals(14, bench.data().getTotalCorrectOutputs());
        assertEquals(14, bench.data().getTotalCorrectTransitions());
    }

    @Test
    public void reducedCheckerScoresACorrectMachineFully() throws Exception {
        // The reduced encoding numbers the one-hot states by their bit index.
        DiagramState[] reduced = new DiagramState[Assignment.ONE_HOT_STATES.length - 1];
        for (int i = 0; i < reduced.length; i++) {
            DiagramState row = Assignment.ONE_HOT_STATES[i + 1];
            // The table's first row is skipped, and each one-hot value 1 << k becomes k: for
            // example, 8 has three trailing zeros and becomes state 3.
            reduced[i] = new DiagramState(Integer.numberOfTrailingZeros(row.getNumber()), row.getOutput(),
                                          Integer.numberOfTrailingZeros(row.getNext(true)),
                                          Integer.numberOfTrailingZeros(row.getNext(false)));
        }
        Bench bench = new Bench("Reduced Checker", reduced, 3, 1);
        bench.reset();
        bench.clock(13);
        // Thirteen pulses, less the unscored first sample, leave twelve scored samples.
        assertEquals(12, bench.data().getTotalCorrectOutputs());
        assertEquals(12, bench.data().getTotalCorrectTransitions());
    }

    @Test
    public void wrongSamplesAreLostAndResetStartsTheRunOver() throws Exception {
        // Row 2's output is wrong, seen with G off and on; row 3's next state with G on is wrong.
        DiagramState[] table = Assignment.ONE_HOT_STATES.clone();
        // The arguments are the state number, the output, the next state with G on and the next
        // state with G off, in the order the reduced test builds them.
        table[2] = new DiagramState(2, 2, 4, 32);
        table[3] = new DiagramState(4, 6, 16, 1);
        Bench bench = new Bench("One-Hot Checker", table, 6, 1);
        bench.reset();
        bench.clock(1);
        // The first sample after reset is right, but not scored.
        assertTrue(bench.data().isOutputCorrect() && bench.data().isTransitionCorrect());
        assertEquals(0, bench.data().getTotalCorrectOutputs());
        // These pulses are counted but thrown away by the reset that follows.
        bench.clock(5);
        bench.reset();
        bench.clock(15);
        // After the reset, the fifteen pulses score fourteen samples as in the full run. The two
        // wrong outputs and the one wrong transition leave twelve and thirteen.
        assertEquals(12, bench.data().getTotalCorrectOutputs());
        assertEquals(13, bench.data().getTotalCorrectTransitions());
    }

    @Test
    public void aSecondRegisterIsAnError() throws Exception {
        // The second register gets no tunnels; only its presence in the subcircuit matters.
        Bench bench = new Bench("One-Hot Checker", Assignment.ONE_HOT_STATES, 6, 2);
        bench.reset();
        try {
            // The checker's error comes out of the propagation run by the first clock pulse, so it
            // surfaces here rather than in the constructor.
            bench.clock(1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("More than one subcircuit with registers present.", e.getMessage());
        }
    }

    /**
     * A main circuit holding a checker, a clock pin and a reset pin, beside a subcircuit whose
     * register's next state and outputs A-D come from ROMs addressed by the state, with G picking
     * between the next states. Ends are joined by tunnels.
     */
    private static class Bench {
        private final Loader loader = new Loader(null);
        private final LogisimFile file = LogisimFile.createNew(loader);
        private final Component checker;
        private final Component clk;
        private final Component rst;
        private final CircuitState circuitState;
        /**
         * Each component added without a location moves one thousand units right of the last one,
         * so no two components share an end.
         */
        private int x = 0;

        Bench(String checkerName, DiagramState[] table, int width, int registers) throws Exception {
            Library checkers = loadCheckers(loader);
            file.addLibrary(checkers);
            Circuit machine = new Circuit("machine");
            file.addCircuit(machine);
            CircuitMutation inside = new CircuitMutation(machine);
            String bits = "" + width;
            // The register's ends, in order, meet the Q, NEXT and CLK tunnels, so its state feeds
            // every ROM and its input comes from the multiplexer.
            tunnels(inside, add(inside, factory("Memory", "Register"), null, "width", bits), "Q", "NEXT", "CLK");
            for (int i = 1; i < registers; i++) {
                add(inside, factory("Memory", "Register"), null, "width", bits);
            }
            // With enable off, the multiplexer's ends are the four joined here: the two inputs,
            // the select line G, and the output that drives NEXT.
            tunnels(inside, add(inside, factory("Plexers", "Multiplexer"), null, "width", bits, "enable", "false"),
                    "OFF", "ON", "G", "NEXT");
            rom(inside, table, bits, bits, "OFF", row -> row.getNext(false));
            rom(inside, table, bits, bits, "ON", row -> row.getNext(true));
            for (int bit = 0; bit < 4; bit++) {
                String name = Assignment.OUTPUTS.substring(bit, bit + 1);
                // Output letter A takes bit 3 and D takes bit 0; for example, an output of 6
                // (binary 0110) gives A=0, B=1, C=1 and D=0.
                int shift = 3 - bit;
                rom(inside, table, bits, "1", name, row -> row.getOutput() >> shift & 1);
                tunnels(inside, add(inside, Pin.FACTORY, null, "output", "true", "label", name), name);
            }
            tunnels(inside, add(inside, Pin.FACTORY, null, "label", "CLK"), "CLK");
            tunnels(inside, add(inside, Pin.FACTORY, null, "label", "G"), "G");
            // The subcircuit must be complete before it is placed outside, since its ports are
            // read from it.
            inside.execute();

            CircuitMutation outside = new CircuitMutation(file.getMainCircuit());
            // The checker's factory is found through the library tool whose display name was
            // passed in.
            checker = add(outside, ((AddTool) checkers.getTool(checkerName)).getFactory(), null);
            tunnels(outside, checker, "CLK", "RST", "A", "B", "C", "D", "G");
            clk = tunnels(outside, add(outside, Pin.FACTORY, null), "CLK");
            rst = tunnels(outside, add(outside, Pin.FACTORY, null), "RST");
            Component sub = add(outside, machine.getSubcircuitFactory(), null);
            // Each port of the subcircuit gets a tunnel named by that port's tool tip, so it meets
            // the same-named tunnel at the checker or at a pin.
            tunnels(outside, sub, Instance.getInstanceFor(sub).getPorts().stream().map(Port::getToolTip)
                                          .toArray(String[]::new));
            outside.execute();
            // The project's circuit state is the one the checker's data and the pins are read
            // through.
            circuitState = new Project(file).getCircuitState();
        }

        /**
         * Adds a component at the given location, or apart from the others, with the attributes
         * given as name and value pairs.
         */
        @SuppressWarnings("unchecked")
        private Component add(CircuitMutation mutation, ComponentFactory factory, Location at, String... attributes) {
            AttributeSet attrs = factory.createAttributeSet();
            for (int i = 0; i < attributes.length; i += 2) {
                Attribute<Object> attribute = (Attribute<Object>) attrs.getAttribute(attributes[i]);
                // Each value is given as text and parsed by its own attribute; the arguments must
                // come in pairs, or the index runs past the end.
                attrs.setValue(attribute, attribute.parse(attributes[i + 1]));
            }
            Component component = factory.createComponent(at != null ? at : Location.create(x += 1000, 1000), attrs);
            mutation.add(component);
            return component;
        }

        /**
         * A ROM addressed by the register, holding the given column of the table, 0 for other states.
         */
        private void rom(CircuitMutation mutation, DiagramState[] table, String addressBits, String dataBits,
                         String label, ToIntFunction<DiagramState> column) {
            // The contents are Logisim's text image: a header giving the address and data widths,
            // then one hex word per address. For example, with width 3 there are eight words.
            StringBuilder contents = new StringBuilder("addr/data: " + addressBits + " " + dataBits + "\n");
            for (int state = 0; state < 1 << Integer.parseInt(addressBits); state++) {
                int value = 0;
                for (DiagramState row : table) {
                    // A state number missing from the table reads as 0; if two rows share a
                    // number, the later row wins.
                    if (row.getNumber() == state) value = column.applyAsInt(row);
                }
                contents.append(Integer.toHexString(value)).append(' ');
            }
            tunnels(mutation, add(mutation, factory("Memory", "ROM"), null, "addrWidth", addressBits,
                                  "dataWidth", dataBits, "contents", contents.toString()), label, "Q");
        }

        private ComponentFactory factory(String library, String name) {
            return ((AddTool) loader.getBuiltin().getLibrary(library).getTool(name)).getFactory();
        }

        /**
         * Joins the component's ends, in order, to the tunnels with the given labels.
         */
        private Component tunnels(CircuitMutation mutation, Component component, String... labels) {
            for (int i = 0; i < labels.length; i++) {
                // The labels pair with the component's ends by index, so a component with fewer
                // ends than labels throws.
                EndData end = component.getEnds().get(i);
                // The tunnel is placed on the end itself and takes the end's width, which is what
                // connects the two.
                add(mutation, factory("Wiring", "Tunnel"), end.getLocation(),
                    "width", "" + end.getWidth().getWidth(), "label", labels[i]);
            }
            return component;
        }

        void set(Component pin, boolean value) {
            InstanceState state = circuitState.getInstanceState(pin);
            Pin.FACTORY.setValue(state, value ? Value.TRUE : Value.FALSE);
            // Without invalidating and propagating, the new pin value would not reach the checker
            // before the next call.
            state.fireInvalidated();
            circuitState.getPropagator().propagate();
        }

        /**
         * A full high-then-low pulse leaves reset inactive before the first clock.
         */
        void reset() {
            set(rst, true);
            set(rst, false);
        }

        void clock(int times) {
            // Each pass is one high-then-low pulse of the clock pin.
            for (int i = 0; i < times; i++) {
                set(clk, true);
                set(clk, false);
            }
        }

        StateMachineData data() {
            // The checker keeps its scores as the component data for its instance in the main
            // circuit's state.
            return (StateMachineData) circuitState.getData(checker);
        }
    }
}
