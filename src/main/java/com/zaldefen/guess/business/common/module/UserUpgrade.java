/*
 * Holds one upgrade application as plain fields: a consent flag, contact and identity strings, two
 * type ints, a certificate file string and four lists of file references, three of photos and one
 * of other files; each setter stores what it is given, so no field is checked and a list is shared
 * with the caller rather than copied.
 */
package com.zaldefen.guess.business.common.module;

import java.util.List;

/**
 * An application to upgrade the account, with its documents.
 */
public class UserUpgrade {

	/**
	 * agreeDealFlag starts false, so an application built without calling its setter carries no
	 * consent.
	 */
	private boolean agreeDealFlag;
	/**
	 * Each list is null until set, so a reader must tell null apart from an empty list.
	 */
	private List<String> blPhotos;
	private String certificateFile;
	private String contactPerson;
	private String contactPhone;
	private String email;
	private String idNumber;
	private List<String> idPhotos;
	private String nickname;
	private List<String> otherFiles;
	private String realName;
	/**
	 * type and userType are two separate ints, both 0 until set; the class gives neither value a
	 * meaning.
	 */
	private int type;
	private int userType;
	private List<String> wcPhotos;

	public boolean isAgreeDealFlag() {
		return agreeDealFlag;
	}

	public void setAgreeDealFlag(boolean agreeDealFlag) {
		this.agreeDealFlag = agreeDealFlag;
	}

	public List<String> getBlPhotos() {
		return blPhotos;
	}

	public void setBlPhotos(List<String> blPhotos) {
		this.blPhotos = blPhotos;
	}

	public String getCertificateFile() {
		return certificateFile;
	}

	public void setCertificateFile(String certificateFile) {
		this.certificateFile = certificateFile;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public List<String> getIdPhotos() {
		return idPhotos;
	}

	public void setIdPhotos(List<String> idPhotos) {
		this.idPhotos = idPhotos;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public List<String> getOtherFiles() {
		return otherFiles;
	}

	public void setOtherFiles(List<String> otherFiles) {
		this.otherFiles = otherFiles;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public List<String> getWcPhotos() {
		return wcPhotos;
	}

	public void setWcPhotos(List<String> wcPhotos) {
		this.wcPhotos = wcPhotos;
	}
}
