package de.melvono.cyreno.core.enums;

/**
 *Describes types of privacy actions.
 *
 */
 public enum PrivacyAction {
 	
 	/** Describes a block operation. */
     BLOCK, 
     /** Describes an unblock operation. */
     UNBLOCK;
 }
