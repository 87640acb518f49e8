package app.telemetry;

import java.util.List;

/**
 * Ties event contexts to the emergency event they belong to.
 */
public final class CorrelationLinker {

	private CorrelationLinker() {
	}

	/**
	 * Gives each context the correlation and, as its sequence id, the correlation's event id.
	 */
	public static void link(Correlation correlation, List<EventContext> contexts) {
		for (EventContext context : contexts) {
			context.setCorrelation(correlation);
			context.setSequenceId(correlation.getUserId());
		}
	}

}
