/*
 * Mutable leaderboard row filled through setters; the score is a long, and isMe starts false.
 */
package com.vellafen.nwresultslib.Model;

/**
 * One leaderboard entry; isMe marks the logged-in player's own.
 */
public class NwResultsScoreData
{
    private String userId;
    private String name;
    private long score;
    private String scoreTag;
    private boolean isMe;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getScore()
    {
        return score;
    }

    public void setScore(long score)
    {
        this.score = score;
    }

    public String getScoreTag()
    {
        return scoreTag;
    }

    public void setScoreTag(String scoreTag)
    {
        this.scoreTag = scoreTag;
    }

    public boolean isMe()
    {
        return isMe;
    }

    /**
     * Takes no argument and only ever sets the flag, so a row marked as the player's own cannot be
     * unmarked; rows for other players are simply never called with it.
     */
    public void setIsMe()
    {
        isMe = true;
    }
}
