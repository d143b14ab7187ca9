/*
 * Lazily creates one shared AppStore on the first getInstance call, under the class lock, and
 * keeps one CompanyInfoPojo that stays null until setCompanyInfoPojo is called.
 */
package com.Dravoria.Util;

import com.Dravoria.Beans.CompanyInfoPojo;

/**
 * Holds the company info fetched once per run.
 */
public class AppStore {
	private static AppStore instance;
	private CompanyInfoPojo companyInfoPojo;

	public static synchronized AppStore getInstance() {
		if (instance == null) {
			instance = new AppStore();
		}
		return instance;
	}

	public CompanyInfoPojo getCompanyInfoPojo() {
		return companyInfoPojo;
	}

	public void setCompanyInfoPojo(CompanyInfoPojo companyInfoPojo) {
		this.companyInfoPojo = companyInfoPojo;
	}
}
