package com.solrevex.extension.pythonscripting.definition;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigurationToolsTest {

	@Test
	void readsTheDeclaration() throws IOException {
		OperatorDeclaration declaration = ConfigurationTools.readOperatorDeclaration("{\"name\": \"Tree\", "
				+ "\"capabilities\": [\"unlabeled\"], \"drop_special\": true, "
				+ "\"parameters\": [{\"name\": \"depth\", \"type\": \"integer\", \"default\": 3}, {\"name\": \"mode\"}], "
				+ "\"inputs\": [{\"name\": \"weights\", \"type\": \"table\"}], \"outputs\": [{\"name\": \"scores\"}]}");
		assertEquals("Tree", declaration.getName());
		assertEquals(List.of("unlabeled"), declaration.getCapabilities());
		assertTrue(declaration.isDropSpecial());
		OperatorDeclaration.Parameter depth = declaration.getParameters().get(0);
		assertEquals(Arrays.asList("depth", "integer", "3"), Arrays.asList(depth.getName(), depth.getType(), depth.getDefaultValue()));
		OperatorDeclaration.Parameter mode = declaration.getParameters().get(1);
		assertEquals("string", mode.getType());
		assertNull(mode.getDefaultValue());
		assertEquals(List.of("weights"), declaration.getInputs());
		assertEquals(List.of("scores"), declaration.getOutputs());

		OperatorDeclaration minimal = ConfigurationTools.readOperatorDeclaration("{\"name\": \"Plain\"}");
		assertFalse(minimal.isDropSpecial());
		assertTrue(minimal.getCapabilities().isEmpty() && minimal.getParameters().isEmpty() && minimal.getInputs().isEmpty());
	}

	@Test
	void refusesDeclarationsThatAreNoneAndTheTemplatesLoad() {
		assertThrows(IOException.class, () -> ConfigurationTools.readOperatorDeclaration("{\"capabilities\": []}"));
		assertThrows(IOException.class, () -> ConfigurationTools.readOperatorDeclaration("not json"));
		assertThrows(IOException.class, () -> ConfigurationTools.readOperatorDeclaration("{\"name\": \"X\", \"inputs\": [\"in\"]}"));
		assertThrows(IllegalStateException.class, () -> ConfigurationTools.loadTextFile("scripts/missing.py"));
	}
}
