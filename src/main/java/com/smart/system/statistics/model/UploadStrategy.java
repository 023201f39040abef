package com.smart.system.statistics.model;

import java.util.List;

/**
 * Plain public-field holder that pairs a JSON string with three lists of integer ids: allowed,
 * packed and unparsed. The lists are stored by reference exactly as passed and default to null.
 */
public class UploadStrategy {

    public String json;

    public List<Integer> allowedIds = null;

    public List<Integer> packedIds = null;

    public List<Integer> unparsedIds = null;

    public UploadStrategy(String json, List<Integer> allowedIds,
                          List<Integer> packedIds, List<Integer> unparsedIds) {
        this.json = json;
        this.allowedIds = allowedIds;
        this.packedIds = packedIds;
        this.unparsedIds = unparsedIds;
    }

}
