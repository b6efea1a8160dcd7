package de.calbezo.core.api.response;

public class UploadResponse {
}
