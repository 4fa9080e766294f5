package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.wswrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * 
 * This class is an implementation of the DataSource interface
 * of Java Activation Framework, keeping its data in memory.
 * 
 */
public class ByteArrayDataSource implements DataSource {
	/** ByteArrayOutputStream to hold data */
	private ByteArrayOutputStream baos = null;
	/** Content type */
	private String contentType = null;
	private String contentID = null;
	private String name = null;
	
	/** Create a DataSource from a byte array */
	public ByteArrayDataSource(byte[] data, String type, String contentId) {
		// A null array fails here with NullPointerException. The buffer starts at exactly the
		// array's length, so the copy needs no growth.
		baos = new ByteArrayOutputStream(data.length);
		baos.write(data,0,data.length);
		contentType = type;
		this.contentID = contentId;
	}
	
	/** Create a DataSource from an InputStream */
	public ByteArrayDataSource(InputStream is, String type, String contentId) throws IOException {
		baos = new ByteArrayOutputStream();
		try {
			byte[] inData = new byte[4096];
			int read = 0;
			// Copies in 4096-byte chunks until read returns -1. The stream is left open, so the
			// caller must close it.
			for (int n; (n = is.read(inData,0,inData.length)) != -1; read += n) baos.write(inData,0,n);
			System.out.println("Read "+read+" bytes from InputStream");
		}
		catch (IOException ioe) {
			System.out.println("IOException in Constructor: "+
			ioe.getMessage());
			throw ioe;
		}
		
		contentType = type;
		this.contentID = contentId;
	}
	
	/** Create a DataSource from a String */
	public ByteArrayDataSource(String data, String type, String contentId) {
		// getBytes() uses the platform default charset, so non-ASCII text may encode differently
		// on different JVMs.
		byte[] dataBytes = data.getBytes();
		baos = new ByteArrayOutputStream(dataBytes.length);
		baos.write(dataBytes,0,dataBytes.length);
		contentType = type;
		this.contentID = contentId;
	}
	
	public byte[] toByteArray() {
		return baos.toByteArray();
	}
	
	/** 
	 * Get an InputStream to be used to read data from 
	 * this DataSource 
	 */
	public InputStream getInputStream() {
		// Each call wraps a fresh copy, so readers are independent. A reader sees only bytes
		// written before it was created.
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	/** 
	 * Get an OutputStream to be used to write data to 
	 * this DataSource 
	 */
	public OutputStream getOutputStream() {
		// Returns the live buffer. Writes append after the constructor's data rather than
		// replacing it.
		return baos;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	/** Get the content type for this DataSource */
	public String getContentType() {
		return contentType;
	}
	
	public String getContentId() {
		return contentID;
	}
	
	public void setContentId(String contentId) {
		this.contentID = contentId;
	}
}
