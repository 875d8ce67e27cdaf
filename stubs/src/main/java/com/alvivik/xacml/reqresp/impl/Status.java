/* Stand-in for the maker's XACML library (not available here): the Status of a XACML result. */
package com.alvivik.xacml.reqresp.impl;

import java.util.List;

public class Status {

    private final List<String> codes;

    private final String message;

    private final StatusDetail detail;

    /**
     * @param codes the status code values, outer first
     * @param message the status message, or null
     * @param detail the status detail, or null
     */
    public Status(List<String> codes, String message, StatusDetail detail) {
        this.codes = codes;
        this.message = message;
        this.detail = detail;
    }

    public List<String> getCode() {
        return codes;
    }

    public String getMessage() {
        return message;
    }

    public StatusDetail getDetail() {
        return detail;
    }
}
