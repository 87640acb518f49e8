/*
 * Describes a network by a category, a signal strength and an id, filled through a builder that
 * the built object keeps and reads from. The builder can read both the category and the signal
 * from the Android context and telephony info. The id is stored in the builder field named
 * categoryCode, while getCategoryCode derives its value from the category.
 */
package app.telemetry;

import android.content.Context;

import de.weltalor.umd.util.NetworkCategory;

import telephony.TelephonyInfo;

public class NetworkInfoImpl implements NetworkInfo2 {
	
	private final NetworkInfoBuilder data;

	public static class NetworkInfoBuilder {
		
		private NetworkCategory category;
		private Double signalStrength;
		private Integer categoryCode;
		
		public NetworkInfoBuilder(){
			// Passes a null telephony info, so the guard in the two-argument constructor leaves
			// every field null.
			this(null,null);
		}
		
		public NetworkInfoBuilder setCategory(NetworkCategory category) {
			this.category = category;
			return this;
		}

		public NetworkInfoBuilder setSignalStrength(Double signalStrength) {
			this.signalStrength = signalStrength;
			return this;
		}
		
		public NetworkInfoBuilder setNetworkId(Integer networkId) {
			this.categoryCode = networkId;
			return this;
		}
		
		public NetworkInfoImpl build() {
			return new NetworkInfoImpl(this);
		}
		
		public NetworkInfoBuilder setCategoryCode(Integer categoryCode) {
			// A null code becomes UNKNOWN, so getCategoryCode then returns UNKNOWN's code rather
			// than null.
			setCategory(categoryCode != null ? NetworkCategory.fromCode(categoryCode) : NetworkCategory.UNKNOWN);
			return this;
		}
		
		
		public NetworkInfoBuilder(final Context context, final TelephonyInfo telephonyInfo){
			// Without signal strength info, neither the category nor the strength is set, even
			// when a context is given.
			if(telephonyInfo != null && telephonyInfo.getSignalStrengthInfo()!= null){
				setCategory(NetworkCategory.fromContext(context));
				// Converts to dBm as 2 * value - 113, computed in int. For example, 31 gives -51
				// and 0 gives -113; 99, the platform's unknown value, leaves it null.
				final int gsmSignalStrength = telephonyInfo.getSignalStrengthInfo().getGsmSignalStrength();
				setSignalStrength(gsmSignalStrength == 99 ? null : (double) (gsmSignalStrength * 2 - 113));
			}
		}
	}

	protected NetworkInfoImpl(NetworkInfoBuilder data) {
		this.data = data;
	}

	public Integer getCategoryCode() {
		return data.category != null ? data.category.getCode() : null;
	}

	public Double getSignalStrength() {
		return data.signalStrength;
	}

	public Integer getNetworkId() {
		return data.categoryCode;
	}

	public boolean equals(Object object) {
		if (object != null && object instanceof NetworkInfo2) {
			NetworkInfo2 other = (NetworkInfo2) object;

			boolean result = true;

			result = result && ValueEquality.areEqual(getNetworkId(), other.getNetworkId());
			result = result && ValueEquality.areEqual(getCategoryCode(), other.getCategoryCode());
			result = result && ValueEquality.areEqual(getSignalStrength(), other.getSignalStrength());

			return result;
		}
		return false;
	}

	public int hashCode() {
		// Starts at 3 and ORs in one value per non-null field: the id, the signal strength and the
		// category.
		int hash = 3;

		if (data.categoryCode != null) {
			hash = hash | (31 ^ data.categoryCode.hashCode() ^ 7);
		}
		if (data.signalStrength != null) {
			hash = hash | (data.signalStrength.hashCode() >>> 32);
		} 
		if (data.category != null) {
			hash = hash | (3 ^ data.category.hashCode());
		} 

		return hash;
	}

	@Override
	public void setNetworkId(Integer networkId) {
		// A null id is ignored, so the stored id cannot be cleared here.
		if(networkId != null){
			data.setNetworkId(networkId);
		}
	}
	
}
