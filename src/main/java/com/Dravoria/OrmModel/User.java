/*
 * Holds one customer's id, name, email, password and phone number as a Sugar ORM record, so
 * SugarRecord's inherited save and find calls persist it. Email and password can be set but not
 * read here.
 */
package com.Dravoria.OrmModel;

import com.orm.SugarRecord;

/**
 * The logged-in customer, as the login reply gives it.
 */
public class User extends SugarRecord<User> {
	String userId;
	String userName;
	String emailAddress;
	String password;
	String telePhoneNo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTelePhoneNo() {
		return telePhoneNo;
	}

	public void setTelePhoneNo(String telePhoneNo) {
		this.telePhoneNo = telePhoneNo;
	}
}
