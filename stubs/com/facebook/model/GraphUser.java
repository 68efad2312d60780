// Stand-in for the Facebook SDK's GraphUser: a user's graph object, as JSON.
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's GraphUser is an interface; here it is a class over a JSONObject.
 */
public class GraphUser {
    private final JSONObject m_Json;

    public GraphUser(JSONObject json) {
        m_Json = json;
    }

    public String getId() {
        return (String) m_Json.opt("id");
    }

    public String getFirstName() {
        return (String) m_Json.opt("first_name");
    }

    public String getLastName() {
        return (String) m_Json.opt("last_name");
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = m_Json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, m_Json.opt(key));
        }
        return map;
    }
}
