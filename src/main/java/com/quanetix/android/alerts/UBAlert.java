/*
 * A title and message pair; the no-argument constructor gives both the empty string rather than
 * null.
 */
package com.quanetix.android.alerts;

public class UBAlert {

	private String title = "";
	private String message = "";

	public UBAlert() {
	}

	public UBAlert( String title, String message ) {

		this.title = title;
		this.message = message;
	}

	public String getTitle() {	return title; }

	public String getMessage() {	return message; }
}
