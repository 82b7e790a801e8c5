/*
 * Wraps a name as a ReferralValidator whose isSection always answers false.
 */
package com.valdanor;

public class ReferralCode implements ReferralValidator {
	public final String name;
	public ReferralCode(String name){
		this.name=name;
	}
	@Override
	public boolean isSection() {
		
		return false;
	}

}
