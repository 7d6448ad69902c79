package com.solrevex.extension.pythonscripting.generation;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.ExampleTable;
import com.solrevex.example.set.SimpleExampleSet;
import com.solrevex.extension.pythonscripting.definition.ConfigurationTools;
import com.solrevex.extension.pythonscripting.definition.OperatorConfiguration;
import com.solrevex.extension.pythonscripting.model.PythonModel;
import com.solrevex.extension.pythonscripting.operator.PythonLearner;
import com.solrevex.extension.pythonscripting.operator.PythonOperator;
import com.solrevex.extension.pythonscripting.operator.PythonTransformer;
import com.solrevex.operator.Operator;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.plugin.Plugin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.JarFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class ExtensionBuilderTest {

    /**
     * A learner whose model is the most frequent label.
     */
    public static final String LEARNER = "{\"type\": \"learner\", \"declaration\": {\"name\": \"Majority Vote\", \"capabilities\": "
            + "[\"numerical attributes\", \"binominal label\"]}, \"script\": \"def train(data, label, parameters):\\n"
            + "    return label.mode()[0]\\n\\ndef apply(model, data):\\n    return [model] * len(data)\\n\"}";

    /**
     * A transformer with a parameter and a declared output: x scaled by the factor, and the number of rows.
     */
    public static final String TRANSFORMER = "{\"type\": \"transformer\", \"declaration\": {\"name\": \"scale-x\", \"parameters\": "
            + "[{\"name\": \"factor\", \"type\": \"real\", \"default\": 2}], \"outputs\": [{\"name\": \"summary\"}]}, "
            + "\"script\": \"import pandas as pd\\n\\ndef transform(data, parameters):\\n"
            + "    data['scaled'] = data['x'] * parameters['factor']\\n    return data, pd.DataFrame({'rows': [len(data)]})\\n\"}";

    static OperatorConfiguration configuration(String pyop) throws IOException {
        return ConfigurationTools.readOperatorConfiguration(new ByteArrayInputStream(pyop.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return an id, x and a label: low for x below 5, else high
     */
    static ExampleSet exampleSet(double... xs) {
        Attribute id = new Attribute("id", false);
        Attribute x = new Attribute("x", false);
        Attribute label = new Attribute("class", true);
        ExampleTable table = new ExampleTable(Arrays.asList(id, x, label));
        for (double value : xs) {
            table.addDataRow(new double[]{table.size() + 1, value, label.getMapping().mapString(value < 5 ? "low" : "high")});
        }
        Attributes attributes = new Attributes();
        attributes.setSpecialAttribute(id, "id");
        attributes.addRegular(x);
        attributes.setSpecialAttribute(label, Attributes.LABEL_NAME);
        return new SimpleExampleSet(table, attributes);
    }

    static void build(Path jar, String name, String version, String... pyops) throws IOException {
        ExtensionBuilder builder = new ExtensionBuilder(name, version);
        for (String pyop : pyops) {
            builder.addOperator(configuration(pyop));
        }
        builder.build(jar);
    }

    @Test
    void generatedOperatorsRunWithTheirFixedDeclarationAndScript(@TempDir Path folder) throws Exception {
        Path jar = folder.resolve("rmx_generated_ops-1.0.0.jar");
        build(jar, "Generated Ops", "1.0.0", LEARNER, TRANSFORMER);
        assertEquals("rmx_generated_ops", Plugin.loadPlugin(jar.toFile()).getExtensionId());

        Operator learner = OperatorService.createOperator("generated_ops:majority_vote");
        assertTrue(learner instanceof PythonLearner);
        assertFalse(learner.getParameterTypes().stream().anyMatch(type -> type.getKey().equals(PythonOperator.PARAMETER_SCRIPT)));
        learner.getInputPorts().getPortByIndex(0).receive(exampleSet(1, 7, 8));
        learner.doWork();
        PythonModel model = learner.getOutputPorts().getPortByIndex(0).getData(PythonModel.class);
        assertEquals("Majority Vote: high", model.toString());

        Operator transformer = OperatorService.createOperator("generated_ops:scale_x");
        assertTrue(transformer instanceof PythonTransformer);
        assertEquals(2, transformer.getOutputPorts().getNumberOfPorts());
        transformer.setParameter("factor", "3");
        transformer.getInputPorts().getPortByIndex(0).receive(exampleSet(1, 2));
        transformer.doWork();
        ExampleSet transformed = transformer.getOutputPorts().getPortByIndex(0).getData(ExampleSet.class);
        Attribute scaled = transformed.getAttributes().get("scaled");
        StringBuilder values = new StringBuilder();
        for (Example example : transformed) {
            values.append(example.getValue(scaled)).append(' ');
        }
        assertEquals("3.0 6.0 ", values.toString());
        assertEquals("id", transformed.getAttributes().getRole(transformed.getAttributes().get("id")).getSpecialName());
        assertEquals("class", transformed.getAttributes().getLabel().getName());
        ExampleSet summary = transformer.getOutputPorts().getPortByIndex(1).getData(ExampleSet.class);
        assertEquals(2.0, summary.iterator().next().getValue(summary.getAttributes().get("rows")));
    }

    @Test
    void namesBecomeNamespaceKeysAndClassNames(@TempDir Path folder) throws Exception {
        assertEquals("my_python_ops_2", ExtensionBuilder.getNamespace("My Python-Ops! 2"));

        Path jar = folder.resolve("ops.jar");
        build(jar, "Ops", "2.0.0-BETA", LEARNER.replace("Majority Vote", "my first-learner"), TRANSFORMER);
        try (JarFile file = new JarFile(jar.toFile())) {
            String path = "com/solrevex/extension/ops/";
            for (String entry : new String[]{"Operators.xml", "OperatorsDocumentation.xml", "Groups.properties", "PluginInit.class",
                    "MyFirstLearner.class", "ScaleX.class"}) {
                assertNotNull(file.getEntry(path + entry), entry);
            }
            assertNotNull(file.getEntry("ops/modeling/my_first_learner.xml"));
            assertNotNull(file.getEntry("ops/blending/scale_x.xml"));
            assertEquals("com.solrevex.extension.ops.PluginInit", file.getManifest().getMainAttributes().getValue("Initialization-Class"));
        }
    }

    @Test
    void refusesInvalidNamesVersionsAndDuplicateOperators(@TempDir Path folder) {
        Path jar = folder.resolve("refused.jar");
        assertTrue(assertThrows(IOException.class, () -> build(jar, "Ops", "1.2", LEARNER)).getMessage()
                .startsWith("Invalid extension version."));
        assertEquals("The extension name must not be empty.",
                assertThrows(IOException.class, () -> build(jar, " ", "1.0.0")).getMessage());
        assertEquals("The extension name must contain alpha-numeric segments.",
                assertThrows(IOException.class, () -> build(jar, "!?", "1.0.0")).getMessage());
        assertEquals("Duplicate operator name: Majority Vote",
                assertThrows(IOException.class, () -> build(jar, "Ops", "1.0.0", LEARNER, LEARNER)).getMessage());
        // names that differ in case and punctuation only make the same operator key
        assertEquals("Duplicate operator name: majority-vote", assertThrows(IOException.class,
                () -> build(jar, "Ops", "1.0.0", LEARNER, LEARNER.replace("Majority Vote", "majority-vote"))).getMessage());
        assertFalse(jar.toFile().exists());
    }
}
