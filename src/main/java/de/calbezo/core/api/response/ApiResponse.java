package de.calbezo.core.api.response;

public class ApiResponse<T> {
}
