package app.telemetry;

/**
 * Ties one location to its emergency event, as a row of EmergencyLocationCorrelation. Read-only
 * view over its builder apart from the correlation and sequence id, which CorrelationLinker sets.
 */
public class EventContextImpl implements EventContext {

	private final EventContextBuilder data;

	public static class EventContextBuilder {

		private Integer sequenceId;
		private Integer sourceId;
		private LocationData location;
		private Correlation correlation;

		/**
		 * The position of the location within its event (the PositionOrder column).
		 */
		public EventContextBuilder setSourceId(Integer sourceId) {
			this.sourceId = sourceId;
			return this;
		}

		public EventContextBuilder setLocation(LocationData location) {
			this.location = location;
			return this;
		}

		public EventContextImpl build() {
			return new EventContextImpl(this);
		}

	}

	protected EventContextImpl(EventContextBuilder data) {
		this.data = data;
	}

	/**
	 * The id of the location, which its insert writes onto it.
	 */
	@Override
	public Integer getEventId() {
		return data.location != null ? data.location.getLocationDataId() : null;
	}

	@Override
	public Integer getSequenceId() {
		return data.sequenceId;
	}

	@Override
	public Integer getSourceId() {
		return data.sourceId;
	}

	@Override
	public void setCorrelation(Correlation correlation) {
		data.correlation = correlation;
	}

	@Override
	public void setSequenceId(Integer sequenceId) {
		data.sequenceId = sequenceId;
	}

	@Override
	public LocationData getLocation() {
		return data.location;
	}

}
