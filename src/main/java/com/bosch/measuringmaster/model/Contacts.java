/*
 * Gathers one contact's identifier, name, phone numbers, mail addresses and postal addresses
 * behind plain setters and getters. Nothing is filled in on construction, so every field starts as
 * null.
 */
package com.bosch.measuringmaster.model;

import java.util.List;

/**
 * A contact of the phone's contacts with its phone numbers, mail addresses and postal addresses.
 */
public class Contacts {

	private String id;
	private String name;
	private List<String> phoneList;
	private List<String> emailList;
	private List<ContactPersonAddress> addressList;

	/**
	 * The identifier can only be written; no getter reads it back.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getPhoneList() {
		return phoneList;
	}

	/**
	 * The list is stored as passed, not copied, so the caller's later changes to it show through
	 * getPhoneList.
	 */
	public void setPhoneList(List<String> phoneList) {
		this.phoneList = phoneList;
	}

	public List<String> getEmailList() {
		return emailList;
	}

	public void setEmailList(List<String> emailList) {
		this.emailList = emailList;
	}

	public List<ContactPersonAddress> getAddressList() {
		return addressList;
	}

	public void setAddressList(List<ContactPersonAddress> addressList) {
		this.addressList = addressList;
	}
}
