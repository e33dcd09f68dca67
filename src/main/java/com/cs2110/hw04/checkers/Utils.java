package com.cs2110.hw04.checkers;

import com.cburch.logisim.circuit.CircuitState;
import com.cburch.logisim.comp.Component;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.InstanceData;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.std.memory.Register;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public class Utils {
    /**
     * Rounds up: log2(6) = 3 and log2(32) = 5. Used both for register width from a state count and
     * for the bit index of a one-hot number.
     */
    public static int log2(int n) {
        return (int) Math.ceil(Math.log(n) / Math.log(2));
    }

    /**
     * Calls the register data's setValue by reflection; the register holds the value as an int. A
     * register with no data yet is left unchanged.
     */
    private static void setRegisterValue(InstanceState registerState, int value) throws NoSuchMethodException,
                                                                                        InvocationTargetException,
                                                                                        IllegalAccessException {
        InstanceData registerData = registerState.getData();
        if (registerData == null) return;
        Method setValue = registerData.getClass().getDeclaredMethod("setValue", int.class);
        setValue.setAccessible(true);
        setValue.invoke(registerData, value);
    }

    /**
     * Unlike the setter, missing register data is an error here.
     */
    private static int getRegisterValue(InstanceState registerState) throws NoSuchMethodException,
                                                                            InvocationTargetException,
                                                                            IllegalAccessException {
        InstanceData registerData = registerState.getData();
        if (registerData == null) {
            throw new IllegalArgumentException("Attempt to access null register");
        }
        Method getValue = registerData.getClass().getDeclaredMethod("getValue");
        getValue.setAccessible(true);
        return (int) getValue.invoke(registerData);
    }

    /**
     * Given the state of a Checker, sets the value of every internal register to the given value.
     *
     * @param value             Value to write to the internal state registers.
     * @param checkerState      State of the Checker instance.
     */
    public static void setInternalRegisterValue(int value, InstanceState checkerState) {
        // Searches the substates of the project's current circuit state, not that circuit's own
        // components, and writes every register found.
        for (CircuitState circuitState : checkerState.getProject().getCircuitState().getSubstates()) {
            Set<Component> components = circuitState.getCircuit().getNonWires();
            Collection<Component> registers = components.stream().filter(c -> c.getFactory() instanceof Register).collect(Collectors.toList());
            for (Component component : registers) {
                InstanceState registerInstance = circuitState.getInstanceState(component);
                try {
                    setRegisterValue(registerInstance, value);
                    // Drive the register's ports 3 and 2 low.
                    registerInstance.setPort(3, Value.FALSE, 1);
                    registerInstance.setPort(2, Value.FALSE, 1);
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int getInternalRegisterInput(InstanceState checkerState) {
        int result = 0;
        boolean resultFound = false;
        for (CircuitState circuitState : checkerState.getProject().getCircuitState().getSubstates()) {
            Set<Component> components = circuitState.getCircuit().getNonWires();
            Collection<Component> registers = components.stream().filter(c -> c.getFactory() instanceof Register).collect(Collectors.toList());
            for (Component component : registers) {
                if (resultFound) {
                    // Throws on the second register found, even if it sits in the same subcircuit.
                    throw new IllegalArgumentException("More than one subcircuit with registers present.");
                }
                InstanceState registerInstance = circuitState.getInstanceState(component);
                // Reads port 1 of the register. With no register found, the result stays 0.
                result = registerInstance.getPort(1).toIntValue();
                resultFound = true;
            }
        }
        return result;
    }

    /**
     * Given the state of a Checker, gets the value of the single internal register.
     * If more than one register exists throws an IllegalArgumentException.
     *
     * @param checkerState      State of the Checker instance.
     * @return The value of the only register.
     */
    public static int getInternalRegisterValue(InstanceState checkerState) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        int result = 0;
        boolean resultFound = false;
        for (CircuitState circuitState : checkerState.getProject().getCircuitState().getSubstates()) {
            Set<Component> components = circuitState.getCircuit().getNonWires();
            Collection<Component> registers = components.stream().filter(c -> c.getFactory() instanceof Register).collect(Collectors.toList());
            for (Component component : registers) {
                if (resultFound) {
                    throw new IllegalArgumentException("More than one subcircuit with registers present.");
                }
                InstanceState registerInstance = circuitState.getInstanceState(component);
                // With no register found, the result stays 0.
                result = getRegisterValue(registerInstance);
                resultFound = true;
            }
        }
        return result;
    }
}
