package de.melvono.cyreno.core.enums;

/**Describes the type of the posted comment.
 *
 */

public enum PostCommentType {
        /** Just the principal type, the first comment written to the service. */
        NEW, 
        /** Every comment written in response to another post could be of the type REPLY. */
        REPLY;
}
