package com.be.mobile.lockton.enums;

/**
 * <h1>TypeLogan</h1>
 * <p>
 * Enum strucur used in defining what type the message is
 *
 */
public enum TypeLogan {
    /**
     * ordinal() follows declaration order, so reordering these changes their ordinal values.
     */
    ERROR,
    VERBOSE,
    INFO,
    DEBUG
}
