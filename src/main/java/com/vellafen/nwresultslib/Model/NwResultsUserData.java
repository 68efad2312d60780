/*
 * Immutable after construction: both values are stored as given, null included, and there are no
 * setters.
 */
package com.vellafen.nwresultslib.Model;

/**
 * A player of a results service.
 */
public class NwResultsUserData
{
    private String userId;
    private String name;

    public NwResultsUserData(String userId, String name)
    {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getName()
    {
        return name;
    }
}
