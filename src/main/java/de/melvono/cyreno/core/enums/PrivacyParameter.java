package de.melvono.cyreno.core.enums;

/**
 *Describes types of privacy parameters.
 *
 */
 public enum PrivacyParameter {
 	/** Describes an array of social media profiles. */
     SM_PROFILES; 
 }
