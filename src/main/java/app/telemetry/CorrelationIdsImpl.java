/*
 * Builds a pair of correlation ids; the built object reads both values straight from its builder,
 * so later builder calls show through.
 */
package app.telemetry;

public class CorrelationIdsImpl implements CorrelationIds {
	
	private final CorrelationIdsBuilder data;
	
	public static class CorrelationIdsBuilder {
		
		private Integer primaryId;
		private Integer secondaryId;
		
		public CorrelationIdsBuilder setSecondaryId(Integer secondaryId) {
			this.secondaryId = secondaryId;
			return this;
		}
		
		public CorrelationIdsImpl build(){
			return new CorrelationIdsImpl(this);
		}
		
		public CorrelationIdsBuilder setPrimaryId(Integer primaryId) {
			// A primary id of -1 is stored as null, while the secondary id keeps -1.
			this.primaryId = primaryId != null && primaryId.equals(-1) ? null : primaryId;	
			return this;
		}

	}
	
	protected CorrelationIdsImpl(CorrelationIdsBuilder data) {
		this.data = data;
	}

	@Override
	public Integer getPrimaryId() {
		return data.primaryId;
	}

	@Override
	public Integer getSecondaryId() {
		return data.secondaryId;
	}

}
