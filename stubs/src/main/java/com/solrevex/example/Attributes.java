/*
 * Plain stand-in for the SolreVex studio's class of the same name, which can't be had here.
 */
package com.solrevex.example;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The attributes of an example set with their roles, in order.
 */
public class Attributes {

	public static final String LABEL_NAME = "label";
	public static final String PREDICTION_NAME = "prediction";

	private final List<AttributeRole> roles = new ArrayList<>();

	public void addRegular(Attribute attribute) {
		roles.add(new AttributeRole(attribute, null));
	}

	public void setSpecialAttribute(Attribute attribute, String specialName) {
		roles.add(new AttributeRole(attribute, specialName));
	}

	public void add(AttributeRole role) {
		roles.add(role);
	}

	public boolean remove(Attribute attribute) {
		return roles.removeIf(role -> role.getAttribute() == attribute);
	}

	public void clearSpecial() {
		roles.removeIf(AttributeRole::isSpecial);
	}

	/**
	 * @return the roles of all attributes, regular and special, in order
	 */
	public Iterator<AttributeRole> allAttributeRoles() {
		return new ArrayList<>(roles).iterator();
	}

	public AttributeRole getRole(Attribute attribute) {
		for (AttributeRole role : roles) {
			if (role.getAttribute() == attribute) {
				return role;
			}
		}
		return null;
	}

	public Attribute getLabel() {
		for (AttributeRole role : roles) {
			if (LABEL_NAME.equals(role.getSpecialName())) {
				return role.getAttribute();
			}
		}
		return null;
	}

	/**
	 * @return the regular or special attribute of that name, {@code null} if there is none
	 */
	public Attribute get(String name) {
		for (AttributeRole role : roles) {
			if (role.getAttribute().getName().equals(name)) {
				return role.getAttribute();
			}
		}
		return null;
	}

	/**
	 * @return the number of regular attributes
	 */
	public int size() {
		int size = 0;
		for (AttributeRole role : roles) {
			size += role.isSpecial() ? 0 : 1;
		}
		return size;
	}

	@Override
	public Attributes clone() {
		Attributes clone = new Attributes();
		clone.roles.addAll(roles);
		return clone;
	}
}
