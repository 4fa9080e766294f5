/*
 * Holds one listed funding opportunity as a mutable bean. Each of its eight fields has a plain
 * getter and setter with no checks, and toString joins all of them into one bracketed line of
 * text.
 */
package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper;

import java.util.Date;

public class OpportunityListInfo {
	private String opportunityNumber;
	private String opportunityTitle;
	/**
	 * The Date setters keep the caller's own Date object and the getters hand it back, so changing
	 * that object later also changes this bean.
	 */
	private Date openingDate;
	private Date closingDate;
	private String cfdaNumber;
	private String competitionId;
	private String schemaURL;
	private String instructionsURL;
	public String getCfdaNumber() {
		return cfdaNumber;
	}
	public void setCfdaNumber(String cfdaNumber) {
		this.cfdaNumber = cfdaNumber;
	}
	public Date getClosingDate() {
		return closingDate;
	}
	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}
	public String getCompetitionId() {
		return competitionId;
	}
	public void setCompetitionId(String competitionId) {
		this.competitionId = competitionId;
	}
	public String getInstructionsURL() {
		return instructionsURL;
	}
	public void setInstructionsURL(String instructionsURL) {
		this.instructionsURL = instructionsURL;
	}
	public Date getOpeningDate() {
		return openingDate;
	}
	public void setOpeningDate(Date openingDate) {
		this.openingDate = openingDate;
	}
	public String getOpportunityNumber() {
		return opportunityNumber;
	}
	public void setOpportunityNumber(String opportunityNumber) {
		this.opportunityNumber = opportunityNumber;
	}
	public String getOpportunityTitle() {
		return opportunityTitle;
	}
	public void setOpportunityTitle(String opportunityTitle) {
		this.opportunityTitle = opportunityTitle;
	}
	public String getSchemaURL() {
		return schemaURL;
	}
	public void setSchemaURL(String schemaURL) {
		this.schemaURL = schemaURL;
	}
	/**
	 * Reads each value through its getter, in field order. A field never set prints as null, and
	 * dates print through Date.toString. For example, a bean with only the title X set gives
	 * [OpportuntunityId=null, OpportunityTitle=X, OpeningDate=null, and so on.
	 */
	public String toString() {
		return new StringBuffer("[").
		append("OpportuntunityId=").append(getOpportunityNumber()).append(", ").
		append("OpportunityTitle=").append(getOpportunityTitle()).append(", ").
		append("OpeningDate=").append(getOpeningDate()).append(", ").
		append("ClosingDate=").append(getClosingDate()).append(", ").
		append("CfdaNumber=").append(getCfdaNumber()).append(", ").
		append("CompetitionId=").append(getCompetitionId()).append(", ").
		append("SchemaURL=").append(getSchemaURL()).append(", ").
		append("InstructionsURL=").append(getInstructionsURL()).append("]").toString();
	}		
}
