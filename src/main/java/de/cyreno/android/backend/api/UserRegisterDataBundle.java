/*
 * Holds the optional registration fields as plain mutable state: each field has a getter and a
 * setter and nothing else, with no checks or defaults. Every field therefore starts null and stays
 * null until its setter is called.
 */
package de.cyreno.android.backend.api;

/**
 * Optional registration data that UserRegistration sends with email and password. A null value
 * is left out of the request.
 */
public class UserRegisterDataBundle {
	/**
	 * All nine fields are independent strings; setting one never touches another, and any setter
	 * accepts null to clear its field again.
	 */
	private String source;
	private String subsource;
	private String device;
	private String login;
	private String firstName;
	private String lastName;
	private String avatar;
	private String screenName;
	private String homePage;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSubsource() {
		return subsource;
	}

	public void setSubsource(String subsource) {
		this.subsource = subsource;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getHomePage() {
		return homePage;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}
}
