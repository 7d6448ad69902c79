/*
 * Code cell whose tag support is turned off, with an empty tag set.
 */
package com.solrevex.extension.pythonscripting.gui.dialog;

public class ErrorCodeCell extends CodeCell {

    public ErrorCodeCell(String source) {
        super(source, false);
    }
}
