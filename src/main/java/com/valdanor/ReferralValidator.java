/*
 * Declares one query, isSection, telling whether an implementation counts as a section.
 */
package com.valdanor;

public interface ReferralValidator {
	public boolean isSection();
}
