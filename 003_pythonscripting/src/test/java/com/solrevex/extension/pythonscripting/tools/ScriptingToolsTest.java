package com.solrevex.extension.pythonscripting.tools;

import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptingToolsTest {

    @Test
    void tagsAreThoseOfTheCodeCellsInTheOrderTheyFirstAppear() {
        String notebook = "{\"cells\": ["
                + "{\"cell_type\": \"code\", \"metadata\": {\"tags\": [\"train\", \"setup\"]}, \"source\": []},"
                + "{\"cell_type\": \"raw\", \"metadata\": {\"tags\": [\"raw\"]}, \"source\": []},"
                + "{\"cell_type\": \"code\", \"source\": [], \"metadata\": {\"tags\": [\"apply\", \"setup\"]}},"
                + "{\"cell_type\": \"code\", \"source\": []}]}";
        assertEquals(Arrays.asList("train", "setup", "apply"), new ArrayList<>(ScriptingTools.readTagsFromNotebook(new StringReader(notebook))));
        assertEquals("", ScriptingTools.readNotebook(new StringReader(notebook)).get(2).getSource());
        assertTrue(ScriptingTools.readTagsFromNotebook(new StringReader("{\"cells\": []}")).isEmpty());
    }
}
