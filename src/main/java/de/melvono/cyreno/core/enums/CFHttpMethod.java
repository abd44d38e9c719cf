package de.melvono.cyreno.core.enums;

/**Indicates the standard http methods GET, PUT, POST and DELETE.
 *
 */
public enum CFHttpMethod {
    /**
     * Only these four methods exist here; HEAD, PATCH and others cannot be expressed.
     */
    GET, PUT, POST, DELETE;
}
