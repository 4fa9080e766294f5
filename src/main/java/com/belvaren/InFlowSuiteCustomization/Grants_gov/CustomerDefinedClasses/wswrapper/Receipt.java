/*
 * Pairs a tracking number with a timestamp, both fixed by the constructor because no setters
 * exist. The getter returns the stored Date itself, not a copy.
 */
package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper;

import java.util.Date;

public class Receipt {
	  private String trackingNumber;
	  private Date timestamp;

	public Receipt(String trackingNumber, Date timestamp) {
	    this.trackingNumber = trackingNumber;
	    this.timestamp = timestamp;
	  }
	  public Date getTimestamp() {
	    return timestamp;
	  }
	  public String getTrackingNumber() {
	    return trackingNumber;
	  }
}
