/*
 * Stand-in for the InFlowSuite platform's processing error (the platform itself can't be had here).
 */
package com.belvaren.InFlowSuite.Operational.BusinessClasses;

public class ProcessingException extends Exception
{
    private String errorType;
    private String extraMessage;

    public ProcessingException(String errorType, String extraMessage)
    {
        super(errorType + ": " + extraMessage);
        this.errorType = errorType;
        this.extraMessage = extraMessage;
    }

    public String getErrorType()
    {
        return errorType;
    }

    public String getExtraMessage()
    {
        return extraMessage;
    }
}
