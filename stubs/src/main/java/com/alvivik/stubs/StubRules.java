/* Stand-in for the policies of the maker's policy server (not available here): the rules every stand-in service decides by. */
package com.alvivik.stubs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Rules read from a text file, one a line: {@code category | attribute id = value, value}. The file is
 * the one the system property {@code stubs.rules} names, else {@code /stub-rules.txt} on the classpath.
 */
public final class StubRules {

    public static final String PERMIT = "Permit";
    public static final String DENY = "Deny";
    public static final String NOT_APPLICABLE = "NotApplicable";

    /** One rule: the values an attribute may take. */
    public static final class Rule {

        public final String category;

        public final String attributeId;

        public final List<String> permitted;

        Rule(String category, String attributeId, List<String> permitted) {
            this.category = category;
            this.attributeId = attributeId;
            this.permitted = permitted;
        }

        public String key() {
            return StubRules.key(category, attributeId);
        }

        @Override
        public String toString() {
            return key() + " = " + permitted;
        }
    }

    private final List<Rule> rules;

    private StubRules(List<Rule> rules) {
        this.rules = Collections.unmodifiableList(rules);
    }

    /** @return the rules of the file the settings name */
    public static StubRules load() throws IOException {
        String path = System.getProperty("stubs.rules");
        InputStream in = path != null ? new FileInputStream(path) : StubRules.class.getResourceAsStream("/stub-rules.txt");
        if (in == null) {
            throw new IOException("No rules file: /stub-rules.txt is not on the classpath");
        }
        List<Rule> rules = new ArrayList<Rule>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int bar = line.indexOf('|');
                int equals = line.indexOf('=', bar);
                if (bar < 0 || equals < 0) {
                    throw new IOException("Not a rule: " + line);
                }
                rules.add(new Rule(line.substring(0, bar).trim(), line.substring(bar + 1, equals).trim(),
                        Arrays.asList(line.substring(equals + 1).trim().split("\\s*,\\s*"))));
            }
        } finally {
            reader.close();
        }
        return new StubRules(rules);
    }

    /** @return the key of an attribute in the maps this class reads */
    public static String key(String category, String attributeId) {
        return category + "|" + attributeId;
    }

    public List<Rule> getRules() {
        return rules;
    }

    /** @return the rule on that attribute, or null */
    public Rule find(String category, String attributeId) {
        for (Rule rule : rules) {
            if (rule.category.equals(category) && rule.attributeId.equals(attributeId)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Decides a request.
     * @param attributes the request's values, by {@link #key(String, String)}
     * @param trace receives a line for each rule the request's attributes meet, may be null
     * @return {@link #NOT_APPLICABLE} when no rule's attribute is given, {@link #DENY} when a given value is
     *         not permitted, else {@link #PERMIT}
     */
    public String decide(Map<String, List<String>> attributes, List<String> trace) {
        boolean applicable = false;
        boolean denied = false;
        for (Rule rule : rules) {
            List<String> values = attributes.get(rule.key());
            if (values == null) {
                continue;
            }
            applicable = true;
            for (String value : values) {
                boolean permitted = rule.permitted.contains(value);
                denied |= !permitted;
                if (trace != null) {
                    trace.add(rule.key() + " = " + value + (permitted ? ": permitted" : ": not permitted"));
                }
            }
        }
        return !applicable ? NOT_APPLICABLE : denied ? DENY : PERMIT;
    }
}
