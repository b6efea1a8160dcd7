/*
 * Declares name() and ordinal(), which every Java enum already provides.
 */
package de.calbezo.core.base;

public interface BaseItem
{
	String name();
	int ordinal();
}
