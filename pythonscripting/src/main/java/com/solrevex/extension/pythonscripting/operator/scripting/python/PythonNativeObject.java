package com.solrevex.extension.pythonscripting.operator.scripting.python;

import com.solrevex.operator.IOObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * A Python object that Java does not read: the bytes of the pickled object, kept in a temporary file.
 */
public class PythonNativeObject implements IOObject {

    private final File file;

    /**
     * Copies the bytes of the pickled object into a temporary file.
     *
     * @param in the bytes of the pickled object
     * @throws IOException if they cannot be copied
     */
    public PythonNativeObject(InputStream in) throws IOException {
        Path path = Files.createTempFile("python-object-", ".pickle");
        path.toFile().deleteOnExit();
        Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
        this.file = path.toFile();
    }

    /**
     * @return the file holding the bytes of the pickled object
     */
    public File getFile() {
        return file;
    }
}
