/*
 * Supplies NULL, the zero value every wrapper's dispose guard tests its native handle against.
 */
package com.milerio.TFORMer;

public interface JTFormerConstants {
    static final long NULL		  		    = 0;
}
