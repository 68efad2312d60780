/*
 * Plain mutable holder that the results library fills through setters and hands out in achievement
 * arrays; unset strings read as null and progress as 0.
 */
package com.vellafen.nwresultslib.Model;

/**
 * One achievement of the player: state "LOCKED" or "UNLOCKED", and its progress.
 */
public class NwResultsAchievementData
{
    private String achievementId;
    private String name;
    private String state;
    /**
     * Stored as given; no range is enforced.
     */
    private int progress;

    public String getAchievementId()
    {
        return achievementId;
    }

    public void setAchievementId(String achievementId)
    {
        this.achievementId = achievementId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }
}
