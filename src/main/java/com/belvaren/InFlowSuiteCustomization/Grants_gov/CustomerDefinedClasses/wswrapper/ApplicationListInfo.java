/*
 * Holds the fields of one application listing entry as a plain mutable bean. Each setter stores
 * its argument as given, with no checks. Each getter returns the stored reference, so callers
 * share the same Date objects rather than copies.
 */
package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper;

import java.util.Date;

public class ApplicationListInfo {
	private String cfdaNumber;
	private String opportunityNumber;
	private String competitionId;
	private String trackingNumber;
	/**
	 * The timestamp and receivedDate fields are kept separately, and only timestamp appears in
	 * toString.
	 */
	private Date timestamp;
	private String status;
	private String submissionTitle;
	private String agencyTrackingId;
	private Date receivedDate;

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public String getCfdaNumber() {
		return cfdaNumber;
	}

	public String getAgencyTrackingId() {
		return agencyTrackingId;
	}

	public void setAgencyTrackingId(String agencyTrackingId) {
		this.agencyTrackingId = agencyTrackingId;
	}

	public void setCfdaNumber(String cfdaNumber) {
		this.cfdaNumber = cfdaNumber;
	}

	public String getTrackingNumber() {
		return trackingNumber;
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public String getCompetitionId() {
		return competitionId;
	}

	public void setCompetitionId(String competitionId) {
		this.competitionId = competitionId;
	}

	public String getOpportunityNumber() {
		return opportunityNumber;
	}

	public void setOpportunityNumber(String opportunityNumber) {
		this.opportunityNumber = opportunityNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubmissionTitle() {
		return submissionTitle;
	}

	public void setSubmissionTitle(String submissionTitle) {
		this.submissionTitle = submissionTitle;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Builds a bracketed, comma-separated summary of six fields and leaves out the tracking
	 * number, agency tracking id and received date. A null field is written as the text "null",
	 * and the timestamp is printed with Date.toString.
	 */
	public String toString() {
		return new StringBuffer("[").
		append("OpportuntunityNumber=").append(getOpportunityNumber()).append(", ").
		append("CfdaNumber=").append(getCfdaNumber()).append(", ").
		append("CompetitionId=").append(getCompetitionId()).append(", ").
		append("Status=").append(getStatus()).append(", ").
		append("SubmissionTitle=").append(getSubmissionTitle()).append(", ").
		append("Timestamp=").append(getTimestamp()).append("]").toString();
	}
}
