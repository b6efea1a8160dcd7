package de.calbezo.core.base;

public interface Identifiable {
    long getEntityId();
}
