package com.cs2110.hw04.checkers;

import com.cburch.logisim.file.Loader;
import com.cburch.logisim.tools.Library;
import org.junit.Test;

import java.io.File;
import java.util.jar.JarFile;

import static org.junit.Assert.assertEquals;

/**
 * Loads the checkers from the built jar as Logisim loads a JAR library.
 */
public class CheckersIT {
    private static final File JAR = new File(System.getProperty("checkers.jar"));

    private static Library loadCheckers(Loader loader) throws Exception {
        try (JarFile jar = new JarFile(JAR)) {
            String className = jar.getManifest().getMainAttributes().getValue("Library-Class");
            return loader.loadJarLibrary(JAR, className);
        }
    }

    @Test
    public void logisimLoadsTheLibraryWithBothCheckers() throws Exception {
        Library library = loadCheckers(new Loader(null));
        assertEquals("Checking Tools", library.getDisplayName());
        assertEquals("One-Hot Checker", library.getTools().get(0).getDisplayName());
        assertEquals("Reduced Checker", library.getTools().get(1).getDisplayName());
    }
}
