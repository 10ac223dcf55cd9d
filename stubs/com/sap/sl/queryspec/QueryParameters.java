/* Stand-in for the query technique query parameters: always-group-by, context reset and sampling. */
package com.sap.sl.queryspec;

public class QueryParameters {
	private BooleanQueryProperty addAlwaysGroupBy;
	private BooleanQueryProperty resetContextOnRefreshProperty;
	private int sampleSize;
	private SamplingMode samplingMode = SamplingMode.NONE;

	public BooleanQueryProperty getAddAlwaysGroupBy() {
		return addAlwaysGroupBy;
	}

	public void setAddAlwaysGroupBy(BooleanQueryProperty addAlwaysGroupBy) {
		this.addAlwaysGroupBy = addAlwaysGroupBy;
	}

	public BooleanQueryProperty getResetContextOnRefreshProperty() {
		return resetContextOnRefreshProperty;
	}

	public void setResetContextOnRefreshProperty(BooleanQueryProperty resetContextOnRefreshProperty) {
		this.resetContextOnRefreshProperty = resetContextOnRefreshProperty;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public SamplingMode getSamplingMode() {
		return samplingMode;
	}

	public void setSamplingMode(SamplingMode samplingMode) {
		this.samplingMode = samplingMode;
	}
}
