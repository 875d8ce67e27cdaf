/* Stand-in for the maker's ARQ SQL service (not available here): turns a reverse query into SQL text by StubRules. */
package com.alvivik.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import com.alvivik.arq.sql.request.v1.ArqSqlFaultInfo;
import com.alvivik.arq.sql.request.v1.ArqSqlRequest;
import com.alvivik.arq.sql.request.v1.AttributeMap;
import com.alvivik.arq.sql.request.v1.NamedAttribute;
import com.alvivik.arq.sql.service.v1.ArqSqlFault;
import com.alvivik.arq.sql.service.v1.ArqSqlPortType;

/**
 * Answers {@code SELECT <columns> FROM attributes WHERE <condition>}. Each rule is a column named by
 * the last segment of its attribute id. The where and provided maps fix the values of their
 * attributes; the condition holds, for each requested decision, what the rules ask of the columns
 * they leave open: PERMIT wants every open column among its permitted values, DENY some open column
 * outside them. A fixed value that a rule does not permit makes PERMIT false and DENY true. The
 * rules never give NOTAPPLICABLE or INDETERMINATE for a row, so these are false. Select attributes
 * must have a rule and come out in the rules' order; names and values in the text come from the
 * rules file only, never from the request.
 */
@WebService(endpointInterface = "com.alvivik.arq.sql.service.v1.ArqSqlPortType",
        wsdlLocation = "/arqSql/ArqSql-v1.wsdl", serviceName = "ArqSqlService", portName = "ArqSqlPort",
        targetNamespace = "http://alvivik.com/arq/sql/service/v1")
public class StubArqSqlService implements ArqSqlPortType {

    private static final String TRUE = "1 = 1";
    private static final String FALSE = "1 = 0";

    /** Opening and closing quote of names, by dialect. */
    private static final Map<String, String[]> QUOTES = new HashMap<String, String[]>();

    static {
        for (String dialect : new String[] {"ansi", "postgresql", "oracle", "h2"}) {
            QUOTES.put(dialect, new String[] {"\"", "\""});
        }
        QUOTES.put("mysql", new String[] {"`", "`"});
        QUOTES.put("sqlserver", new String[] {"[", "]"});
    }

    private final StubRules rules;

    public StubArqSqlService(StubRules rules) {
        this.rules = rules;
    }

    /** @return the running service at address, such as http://127.0.0.1:8080/arq/sql */
    public static Endpoint publish(String address, StubRules rules) {
        return Endpoint.publish(address, new StubArqSqlService(rules));
    }

    @Override
    public String evaluate(ArqSqlRequest request) throws ArqSqlFault {
        String[] quote = QUOTES.get(request.getSqlDialect() == null ? null : request.getSqlDialect().toLowerCase());
        if (quote == null) {
            throw fault("Unknown SQL dialect: " + request.getSqlDialect());
        }
        for (NamedAttribute attribute : request.getSelectAttributes()) {
            if (rules.find(attribute.getCategory(), attribute.getAttributeId()) == null) {
                throw fault("No rule on select attribute " + attribute.getCategory() + " | " + attribute.getAttributeId());
            }
        }
        List<String> columns = new ArrayList<String>();
        for (StubRules.Rule rule : rules.getRules()) {
            for (NamedAttribute attribute : request.getSelectAttributes()) {
                if (rule.category.equals(attribute.getCategory()) && rule.attributeId.equals(attribute.getAttributeId())) {
                    columns.add(name(rule.attributeId, quote));
                    break;
                }
            }
        }

        Map<String, List<String>> fixed = new LinkedHashMap<String, List<String>>();
        addFixed(request.getWhereMap(), fixed);
        addFixed(request.getProvidedMap(), fixed);
        boolean broken = StubRules.DENY.equals(rules.decide(fixed, null));
        List<String> permitted = new ArrayList<String>();
        List<String> excluded = new ArrayList<String>();
        for (StubRules.Rule rule : rules.getRules()) {
            if (!fixed.containsKey(rule.key())) {
                List<String> literals = new ArrayList<String>();
                for (String value : rule.permitted) {
                    literals.add("'" + value.replace("'", "''") + "'");
                }
                String list = String.join(", ", literals);
                permitted.add(name(rule.attributeId, quote) + " IN (" + list + ")");
                excluded.add(name(rule.attributeId, quote) + " NOT IN (" + list + ")");
            }
        }

        List<String> conditions = new ArrayList<String>();
        for (String decision : request.getPdpDecisions()) {
            String condition;
            if ("PERMIT".equals(decision)) {
                condition = broken ? FALSE : permitted.isEmpty() ? TRUE : String.join(" AND ", permitted);
            } else if ("DENY".equals(decision)) {
                condition = broken ? TRUE : excluded.isEmpty() ? FALSE : String.join(" OR ", excluded);
            } else {
                condition = FALSE;
            }
            if (!conditions.contains(condition)) {
                conditions.add(condition);
            }
        }
        if (conditions.size() > 1) {
            for (int i = 0; i < conditions.size(); i++) {
                conditions.set(i, "(" + conditions.get(i) + ")");
            }
        }
        return "SELECT " + (columns.isEmpty() ? "*" : String.join(", ", columns)) + " FROM " + name("attributes", quote)
                + " WHERE " + (conditions.isEmpty() ? FALSE : String.join(" OR ", conditions));
    }

    private static void addFixed(AttributeMap map, Map<String, List<String>> fixed) {
        if (map == null) {
            return;
        }
        for (AttributeMap.Entry entry : map.getEntries()) {
            String key = StubRules.key(entry.getKey().getCategory(), entry.getKey().getAttributeId());
            if (!fixed.containsKey(key)) {
                fixed.put(key, new ArrayList<String>());
            }
            fixed.get(key).addAll(entry.getValues());
        }
    }

    /** @return the last segment of the id after ':' or '/', quoted */
    private static String name(String id, String[] quote) {
        String last = id.substring(Math.max(id.lastIndexOf(':'), id.lastIndexOf('/')) + 1);
        return quote[0] + last.replace(quote[1], quote[1] + quote[1]) + quote[1];
    }

    private static ArqSqlFault fault(String message) {
        ArqSqlFaultInfo info = new ArqSqlFaultInfo();
        info.setMessage(message);
        return new ArqSqlFault(message, info);
    }
}
