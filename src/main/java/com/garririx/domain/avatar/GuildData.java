/*
 * Plain guild record: each attribute is a private field with a getter and setter pair, and there
 * is no logic or validation. The numbers are boxed, so a getter returns null for any value never
 * set, and unboxing such a value into int or long throws NullPointerException.
 */
package com.garririx.domain.avatar;

public class GuildData {

    private String description;
    private Integer entryPriceEnergy;
    private Long guildRankId;
    private Long id;
    /**
     * Stored as given; nothing in this class checks a level against it.
     */
    private Integer minLevel;
    private String name;
    private Long taskTypeId;
    

    public String getDescription() {
        return description;
    }

    public Integer getEntryPriceEnergy() {
        return entryPriceEnergy;
    }

    public Long getGuildRankId() {
        return guildRankId;
    }

    public Long getId() {
        return id;
    }

    public Integer getMinLevel() {
        return minLevel;
    }

    public String getName() {
        return name;
    }

    public Long getTaskTypeId() {
        return taskTypeId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEntryPriceEnergy(Integer entryPriceEnergy) {
        this.entryPriceEnergy = entryPriceEnergy;
    }

    public void setGuildRankId(Long guildRankId) {
        this.guildRankId = guildRankId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMinLevel(Integer minLevel) {
        this.minLevel = minLevel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTaskTypeId(Long taskTypeId) {
        this.taskTypeId = taskTypeId;
    }
    
}
