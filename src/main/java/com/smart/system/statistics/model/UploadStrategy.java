package com.smart.system.statistics.model;

import java.util.List;

/**
 * A plain holder whose lists are kept by reference as passed and are null unless given.
 */
public class UploadStrategy {

    public String key;

    public List<Integer> allowedIds = null;

    public List<Integer> blockedIds = null;

    public List<Integer> priorityIds = null;

    public UploadStrategy(String key, List<Integer> allowedIds,
                          List<Integer> blockedIds, List<Integer> priorityIds) {
        this.key = key;
        this.allowedIds = allowedIds;
        this.blockedIds = blockedIds;
        this.priorityIds = priorityIds;
    }

}
