/*
 * Implementers expose one long timestamp through getTimestamp.
 */
package de.calbezo.core.base;

public interface Timestamped {
    long getTimestamp();
}
