/*
 * An immutable type, name and value triple as stored in one settings row. A null value stands for
 * a deleted setting until a sync removes the row.
 */
package com.quanetix.android.sync;

public class UBUserSetting {

	public enum UserSettingType { config }

	private final int type;
	private final String name;
	private final String value;

	public UBUserSetting( int type, String name, String value ) {

		this.type = type;
		this.name = name;
		this.value = value;
	}

	public int getType() {	return type; }

	public String getName() {	return name; }

	public String getValue() {	return value; }
}
