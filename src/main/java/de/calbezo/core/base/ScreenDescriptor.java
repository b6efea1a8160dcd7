package de.calbezo.core.base;

public interface ScreenDescriptor {
}
