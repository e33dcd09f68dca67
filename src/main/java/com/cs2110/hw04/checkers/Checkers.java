/*
 * Registers the one-hot and reduced state-machine checkers as a Logisim library, each wrapped in
 * an AddTool so it can be placed into a circuit.
 */
package com.cs2110.hw04.checkers;

import com.cburch.logisim.tools.AddTool;
import com.cburch.logisim.tools.Library;
import com.cburch.logisim.tools.Tool;

import java.util.Arrays;
import java.util.List;

/**
 * Library class containing all checkers tools.
 */
public class Checkers extends Library {
    /**
     * List of tools.
     */
    private List<AddTool> tools = Arrays.asList(new AddTool(new OneHotChecker()),
                                                new AddTool(new ReducedChecker()));

    public String getDisplayName() {
        return "Checking Tools";
    }

    /**
     * Returns the fixed two-tool list built when the library object is created.
     */
    public List<? extends Tool> getTools() {
        return tools;
    }

    public static void main(String[] args) {
    }
}
