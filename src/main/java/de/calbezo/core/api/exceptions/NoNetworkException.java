package de.calbezo.core.api.exceptions;

import java.io.IOException;

public class NoNetworkException extends IOException {
}
