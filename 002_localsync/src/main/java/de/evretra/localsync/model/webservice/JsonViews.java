/*
 * Empty marker classes that only name views for Jackson's @JsonView.
 */
package de.evretra.localsync.model.webservice;

public class JsonViews {

	public static class MatrixUploadConfiguration {}

	public static class SyncSettings {}
}
