package com.solrevex.extension.pythonscripting.gui.dialog;

import org.junit.jupiter.api.Test;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IpynbFileMultipleCodeCellModelTest {

    static final String NOTEBOOK = "{\"nbformat\": 4, \"cells\": ["
            + "{\"cell_type\": \"markdown\", \"metadata\": {\"tags\": [\"text\"]}, \"source\": [\"# Title\"]},"
            + "{\"cell_type\": \"code\", \"metadata\": {\"tags\": [\"parameters\", \"setup\"]}, \"source\": [\"k = 3\\n\", \"n = 2\"]},"
            + "{\"cell_type\": \"code\", \"metadata\": {}, \"source\": \"print(k)\"}]}";

    @Test
    void readsTheCodeCellsWithTheirTagsAndGivesAnErrorCellForAFileThatIsNoNotebook() {
        IpynbFileMultipleCodeCellModel model = new IpynbFileMultipleCodeCellModel(() -> new StringReader(NOTEBOOK));
        List<CodeCell> cells = model.getCellContents();
        assertEquals(2, cells.size());
        assertEquals("k = 3\nn = 2", cells.get(0).getSource());
        assertEquals(new HashSet<>(Arrays.asList("parameters", "setup")), cells.get(0).getTags());
        assertEquals("print(k)", cells.get(1).getSource());
        assertTrue(cells.get(1).getTags().isEmpty());
        assertTrue(model.hasTags());

        IpynbFileMultipleCodeCellModel script = new IpynbFileMultipleCodeCellModel(() -> new StringReader("print('no notebook')"));
        CodeCell error = script.getCellContents().get(0);
        assertInstanceOf(ErrorCodeCell.class, error);
        assertFalse(error.supportsTags());
        assertTrue(error.getSource().contains("org.json.JSONException"));
        assertFalse(script.hasTags());
    }

    @Test
    void anUnreadableFileGivesAnErrorCellAndNoTags() {
        IpynbFileMultipleCodeCellModel missing = new IpynbFileMultipleCodeCellModel(() -> {
            throw new FileNotFoundException("notebook.ipynb");
        });
        assertTrue(missing.getCellContents().get(0).getSource().contains("FileNotFoundException: notebook.ipynb"));
        assertFalse(missing.hasTags());
    }
}
