/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example;

/**
 * The role of an attribute in an example set: regular, or special with a name such as "label".
 */
public class AttributeRole {

	private final Attribute attribute;
	private final String specialName;

	public AttributeRole(Attribute attribute, String specialName) {
		this.attribute = attribute;
		this.specialName = specialName;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public boolean isSpecial() {
		return specialName != null;
	}

	public String getSpecialName() {
		return specialName;
	}
}
