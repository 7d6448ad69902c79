package com.solrevex.extension.pythonscripting.generation;

import com.solrevex.extension.pythonscripting.operator.PythonOperator;
import com.solrevex.operator.OperatorDescription;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Writes the byte code of the classes of a generated extension.
 */
public final class ClassTools {

	private static final String CONSTRUCTOR = "<init>";

	/**
	 * Private constructor to avoid instantiation.
	 */
	private ClassTools() {
		throw new AssertionError("Static utility class must not be instantiated.");
	}

	/**
	 * Writes an operator class: a subclass of the given Python operator whose {@code (OperatorDescription)}
	 * constructor passes the fixed declaration and script to the protected constructor
	 * {@code (OperatorDescription, String, String)} of its base.
	 *
	 * @param path
	 * 		the package path of the class, ending with a slash
	 * @param className
	 * 		the simple class name
	 * @param superClass
	 * 		the base class
	 * @param declaration
	 * 		the JSON declaration
	 * @param script
	 * 		the script
	 * @return the class file
	 */
	public static byte[] writeOperator(String path, String className, Class<? extends PythonOperator> superClass, String declaration, String script) {
		String superName = Type.getInternalName(superClass);
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, path + className, null, superName, null);
		String stringDescriptor = Type.getDescriptor(String.class);
		String descriptionDescriptor = Type.getDescriptor(OperatorDescription.class);
		MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, CONSTRUCTOR, "(" + descriptionDescriptor + ")V", null, null);
		constructor.visitCode();
		constructor.visitVarInsn(Opcodes.ALOAD, 0);
		constructor.visitVarInsn(Opcodes.ALOAD, 1);
		constructor.visitLdcInsn(declaration);
		constructor.visitLdcInsn(script);
		constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, CONSTRUCTOR, "(" + descriptionDescriptor + stringDescriptor + stringDescriptor + ")V", false);
		constructor.visitInsn(Opcodes.RETURN);
		constructor.visitMaxs(0, 0);
		constructor.visitEnd();
		writer.visitEnd();
		return writer.toByteArray();
	}

	/**
	 * Writes the initialisation class {@code PluginInit} of a generated extension, which the host calls on loading
	 * it; its {@code initPlugin()} has nothing to do.
	 *
	 * @param path
	 * 		the package path of the class, ending with a slash
	 * @return the class file
	 */
	public static byte[] writePluginInit(String path) {
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, path + "PluginInit", null,
				Type.getInternalName(Object.class), null);
		MethodVisitor initPlugin = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "initPlugin", "()V", null, null);
		initPlugin.visitCode();
		initPlugin.visitInsn(Opcodes.RETURN);
		initPlugin.visitMaxs(0, 0);
		initPlugin.visitEnd();
		writer.visitEnd();
		return writer.toByteArray();
	}
}
