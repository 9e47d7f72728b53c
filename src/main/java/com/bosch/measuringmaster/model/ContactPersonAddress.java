/*
 * Holds one postal address as separate strings, each with its own getter and setter. Nothing is
 * parsed or checked, and each part stays null until its setter is called.
 */
package com.bosch.measuringmaster.model;

/**
 * A postal address of a contact of the phone's contacts.
 */
public class ContactPersonAddress {

	/**
	 * An unset part reads back as null, not as an empty string.
	 */
	private String street;
	private String poBoxNumber;
	private String postalCode;
	private String city;
	private String country;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPoBoxNumber() {
		return poBoxNumber;
	}

	public void setPoBoxNumber(String poBoxNumber) {
		this.poBoxNumber = poBoxNumber;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
