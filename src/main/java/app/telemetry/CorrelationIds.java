/*
 * Read-only view of a primary and a secondary correlation id.
 */
package app.telemetry;

public interface CorrelationIds {

	public Integer getPrimaryId();

	public Integer getSecondaryId();

}
