/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.tools.plugin;

import com.solrevex.operator.Operator;
import com.solrevex.tools.OperatorService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An extension loaded from its jar, as the studio loads the jars of its extensions folder: the manifest's
 * {@code Initialization-Class} gets its static {@code initPlugin()} called, and each operator of the
 * {@code Operator-Descriptor} is registered with the {@link OperatorService} as {@code <namespace>:<key>}.
 */
public final class Plugin {

	private final String extensionId;

	private Plugin(String extensionId) {
		this.extensionId = extensionId;
	}

	public String getExtensionId() {
		return extensionId;
	}

	/**
	 * Loads the extension jar on a class loader below the studio's, initialises it and registers its operators.
	 */
	public static Plugin loadPlugin(File jar) throws IOException {
		Attributes manifest;
		try (JarFile jarFile = new JarFile(jar)) {
			manifest = jarFile.getManifest().getMainAttributes();
		}
		ClassLoader classLoader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Plugin.class.getClassLoader());
		String namespace = manifest.getValue("Namespace");
		try {
			Class.forName(manifest.getValue("Initialization-Class"), true, classLoader).getMethod("initPlugin").invoke(null);
			try (InputStream in = classLoader.getResourceAsStream(manifest.getValue("Operator-Descriptor"))) {
				if (in == null) {
					throw new IOException("Missing operator descriptor " + manifest.getValue("Operator-Descriptor"));
				}
				NodeList operators = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("operator");
				for (int i = 0; i < operators.getLength(); i++) {
					Element operator = (Element) operators.item(i);
					String key = operator.getElementsByTagName("key").item(0).getTextContent();
					String className = operator.getElementsByTagName("class").item(0).getTextContent();
					OperatorService.registerOperator(namespace + ":" + key, Class.forName(className, true, classLoader).asSubclass(Operator.class));
				}
			}
		} catch (ReflectiveOperationException | ParserConfigurationException | SAXException e) {
			throw new IOException("Cannot load the extension " + jar, e);
		}
		return new Plugin(manifest.getValue("Extension-ID"));
	}
}
