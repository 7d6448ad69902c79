package com.solrevex.extension.pythonscripting.gui.dialog;

import java.util.List;

/**
 * A model for multiple code cells in an editor.
 *
 */
public interface MultipleCodeCellModel {

    public List<CodeCell> getCellContents();

    public boolean hasTags();
}
