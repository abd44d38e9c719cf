/*
 * Plain holder for a challenge string and a session key; both stay null until set.
 */
package de.melvono.cyreno.core.data;

public class ChallengeResponse {
		private String challenge;
		private String sessionkey;
		
		public String getChallenge() {
			return challenge;
		}
		public void setChallenge(String challenge) {
			this.challenge = challenge;
		}
		public String getSessionkey() {
			return sessionkey;
		}
		public void setSessionkey(String sessionkey) {
			this.sessionkey = sessionkey;
		}
		
		
}
