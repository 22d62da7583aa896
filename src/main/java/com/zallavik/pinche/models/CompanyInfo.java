/*
 * Plain holder for a company's details as shown with its private line, with getters and setters
 * and no validation.
 */
package com.zallavik.pinche.models;

import java.io.Serializable;

/**
 * A company served by a private line. logo and qrcode are image paths on the picture server.
 */
public class CompanyInfo implements Serializable {
	/**
	 * Fixed at 1, so a serialized form is matched by this value rather than by a hash Java would
	 * otherwise compute from the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private long privateline;
	private String logo;
	private String name;
	private String address;
	private String contact;
	private String mobile;
	private String telNo;
	private String compDesc;
	private String lineDesc;
	private String qrcode;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPrivateline(long privateline) {
		this.privateline = privateline;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public String getCompDesc() {
		return compDesc;
	}

	public void setCompDesc(String compDesc) {
		this.compDesc = compDesc;
	}

	public String getLineDesc() {
		return lineDesc;
	}

	public void setLineDesc(String lineDesc) {
		this.lineDesc = lineDesc;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
}
