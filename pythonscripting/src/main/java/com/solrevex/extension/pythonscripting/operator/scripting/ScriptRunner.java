package com.solrevex.extension.pythonscripting.operator.scripting;

import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.operator.scripting.python.PythonNativeObject;
import com.solrevex.extension.pythonscripting.serialization.Deserializer;
import com.solrevex.extension.pythonscripting.serialization.Serializer;
import com.solrevex.extension.pythonscripting.serialization.arrow.TabularDataToArrowDeserializer;
import com.solrevex.extension.pythonscripting.serialization.arrow.TabularDataToArrowSerializer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ProcessStoppedException;
import com.solrevex.operator.nio.file.BufferedFileObject;
import com.solrevex.tools.LogService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Runs a Python script on a list of inputs and reads back its outputs. The script must define a function
 * {@code rm_main} that takes the inputs and returns the outputs (a tuple, or a single value for one output).
 * <p>
 * Each input is written to a file of a temporary folder: tables through the Arrow serializer ({@code .arrow}), native
 * Python objects as their pickled bytes ({@code .pickle}) and files as their bytes ({@code .bin}). The wrapper script
 * reads them (tables as pandas data frames), calls {@code rm_main}, and writes each output back: data frames as Arrow
 * streams, which the deserializer reads, any other object pickled, read as a {@link PythonNativeObject}.
 */
public class ScriptRunner {

    private static final String WRAPPER = ConfigurationTools.loadTextFile("scripts/wrapper.py");
    private static final String ARROW = "arrow";
    private static final String ERROR_FILE = "error.txt";

    private final List<String> interpreter;
    private final String script;
    private final Operator operator;
    private final Serializer serializer = new TabularDataToArrowSerializer();
    private final Deserializer deserializer = new TabularDataToArrowDeserializer();
    private Logger logger = LogService.getRoot();
    private volatile Process process;
    private volatile boolean cancelled;

    /**
     * @param interpreter the command that starts the Python interpreter
     * @param script the script to run
     * @param operator the operator running the script, may be {@code null}
     */
    public ScriptRunner(List<String> interpreter, String script, Operator operator) {
        this.interpreter = interpreter;
        this.script = script;
        this.operator = operator;
    }

    /**
     * Lets the given logger receive what the script prints.
     *
     * @param logger the logger
     */
    public void registerLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * @param object an input
     * @return whether this runner can hand the object to a script
     */
    public boolean canHandle(IOObject object) {
        return serializer.canHandle(object) || object instanceof PythonNativeObject || object instanceof BufferedFileObject;
    }

    /**
     * Runs the script on the inputs.
     *
     * @param inputs the inputs, handed to {@code rm_main} in this order
     * @param nOutputs the number of outputs expected
     * @return the outputs the script returned, in order
     * @throws IOException if the script fails (the exception carries the Python error) or the data cannot be exchanged
     * @throws OperatorException if the run was cancelled or an input cannot be serialized
     */
    public List<IOObject> run(List<IOObject> inputs, int nOutputs) throws IOException, OperatorException {
        Path folder = Files.createTempDirectory("python-scripting-");
        try {
            for (int i = 0; i < inputs.size(); i++) {
                writeInput(folder, i, inputs.get(i));
            }
            Files.writeString(folder.resolve("script.py"), script);
            Files.writeString(folder.resolve("wrapper.py"), WRAPPER);
            runPython(folder);
            return readOutputs(folder);
        } finally {
            deleteFolder(folder);
        }
    }

    /**
     * Stops a running script.
     */
    public void cancel() {
        cancelled = true;
        Process running = process;
        if (running != null) {
            running.destroyForcibly();
        }
    }

    private void writeInput(Path folder, int index, IOObject input) throws IOException, OperatorException {
        String name = "input_" + index + ".";
        if (serializer.canHandle(input)) {
            try (OutputStream out = Files.newOutputStream(folder.resolve(name + serializer.getPrimarySerializedFileExtension()))) {
                serializer.serialize(input, new OutputStream[]{out}, operator);
            }
        } else if (input instanceof PythonNativeObject) {
            Files.copy(((PythonNativeObject) input).getFile().toPath(), folder.resolve(name + "pickle"));
        } else if (input instanceof BufferedFileObject) {
            Files.write(folder.resolve(name + "bin"), ((BufferedFileObject) input).getBuffer());
        } else {
            throw new IOException("Unsupported input type: " + input.getClass().getName());
        }
    }

    private void runPython(Path folder) throws IOException, OperatorException {
        List<String> command = new ArrayList<>(interpreter);
        command.add("wrapper.py");
        ProcessBuilder builder = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true);
        process = builder.start();
        if (cancelled) {
            process.destroyForcibly();
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                logger.log(Level.INFO, line);
            }
        }
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroyForcibly();
            throw new ProcessStoppedException();
        }
        if (cancelled) {
            throw new ProcessStoppedException();
        }
        if (exitCode != 0) {
            Path error = folder.resolve(ERROR_FILE);
            throw new IOException(Files.exists(error) ? Files.readString(error) : "Python exited with code " + exitCode);
        }
    }

    private List<IOObject> readOutputs(Path folder) throws IOException, OperatorException {
        List<IOObject> outputs = new ArrayList<>();
        for (int i = 0; ; i++) {
            Path arrow = folder.resolve("output_" + i + "." + ARROW);
            Path pickle = folder.resolve("output_" + i + ".pickle");
            if (Files.exists(arrow)) {
                try (InputStream in = Files.newInputStream(arrow)) {
                    outputs.add(deserializer.deserialize(Collections.singletonMap(ARROW, in), operator));
                }
            } else if (Files.exists(pickle)) {
                try (InputStream in = Files.newInputStream(pickle)) {
                    outputs.add(new PythonNativeObject(in));
                }
            } else {
                return outputs;
            }
        }
    }

    private static void deleteFolder(Path folder) throws IOException {
        try (Stream<Path> paths = Files.walk(folder)) {
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        }
    }
}
