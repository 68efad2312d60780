// Stand-in for Google+'s Person: a player's id and display name.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String m_szId;
    private final String m_szDisplayName;

    public Person(String id, String displayName) {
        m_szId = id;
        m_szDisplayName = displayName;
    }

    public String getId() {
        return m_szId;
    }

    public String getDisplayName() {
        return m_szDisplayName;
    }
}
