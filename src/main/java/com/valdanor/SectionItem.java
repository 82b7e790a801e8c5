/*
 * Marks a staff-list section header and holds only the heading text the adapter shows.
 */
package com.valdanor;

public class SectionItem implements ReferralValidator {

  private final String title;
  
  public SectionItem(String title) {this.title = title; }

  @Override
  public boolean isSection(){
      return true;
  }

  public String getTitle(){
      return title;
  }

}
