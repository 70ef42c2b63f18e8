/*
 * Carries the SIP account settings between the saved preferences and the SIP code. RegisterAgent
 * builds its registrar, user and credentials from it, and SipEngine joins outBound and
 * outBoundPort into host:port when outBoundEnabled is set. It has no behaviour beyond plain
 * getters, setters and toString.
 */
package com.selsafen.object;

/**
 * The SIP account of the signed-in user, as SettingsActivity reads it from the saved preferences.
 */
public class UserProfile {

	String userName, password, host, outBound, opCode, realm;
	/**
	 * Both ports stay 0 until they are set.
	 */
	int port, outBoundPort;
	boolean outBoundEnabled;

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public String getOutBound() { return outBound; }
	public void setOutBound(String outBound) { this.outBound = outBound; }
	/** Whether requests go through the outbound proxy. */
	public boolean isOutBoundEnabled() { return outBoundEnabled; }
	/**
	 * This boolean overload of setOutBound sets the flag that isOutBoundEnabled reads, while the
	 * String overload sets the proxy host.
	 */
	public void setOutBound(boolean outBoundEnabled) { this.outBoundEnabled = outBoundEnabled; }
	public int getOutBoundPort() { return outBoundPort; }
	public void setOutBoundPort(int outBoundPort) { this.outBoundPort = outBoundPort; }
	public String getOpCode() { return opCode; }
	public void setOpCode(String opCode) { this.opCode = opCode; }
	public String getRealm() { return realm; }
	public void setRealm(String realm) { this.realm = realm; }

	@Override
	public String toString() {
		// The password is not part of this text, and each port is printed after a colon, as in
		// host:5060.
		return "UserProfile [userName=" + userName + ", host=" + host + ":" + port + ", outBound="
				+ outBound + ":" + outBoundPort + " (" + outBoundEnabled + "), opCode=" + opCode
				+ ", realm=" + realm + "]";
	}
}
