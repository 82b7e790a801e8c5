package com.valdanor;

public class ReferralCode implements ReferralValidator {
	public final String code;
	public ReferralCode(String code){
		this.code=code;
	}
	@Override
	public boolean isValid() {
		
		return false;
	}

}
