package com.alvivik.sdk.connections.properties;

/**
 * The name of a connection property, with a description for people.
 */
public class DescriptiveKey {

    private final String id;

    private final String description;

    public DescriptiveKey(String id, String description) {
        this.id = id;
        this.description = description;
    }

    /** @return the property name */
    public String id() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * A key that must have a value for the properties to be valid.
     */
    public static class Mandatory extends DescriptiveKey {

        public Mandatory(String id, String description) {
            super(id, description);
        }
    }
}
