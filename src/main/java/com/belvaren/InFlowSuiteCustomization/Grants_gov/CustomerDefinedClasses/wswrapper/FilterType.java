/*
 * Named filter constants whose toString returns the filter text, for example STATUS gives
 * "Status". The constructor is public and equals is not overridden, so any two separate instances
 * compare unequal.
 */
package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper;

public final class FilterType {
	public static final FilterType OPPNUM = new FilterType("OpportunityID");
	public static final FilterType STATUS = new FilterType("Status");
	public static final FilterType CFDA = new FilterType("CFDANumber");
	public static final FilterType SUBMISSION_TITLE = new FilterType("SubmissionTitle");
	private String filter;

	public FilterType(String filter) {
		this.filter = filter;
	}

	public String toString() {
		return filter;
	}
}
