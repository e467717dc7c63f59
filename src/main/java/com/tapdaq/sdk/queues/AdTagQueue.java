package com.tapdaq.sdk.queues;

import com.tapdaq.sdk.CreativeType;

/**
 * Queue limited to ads carrying one placement tag; see TDQueueManager.createTagQueues for the key.
 */
public class AdTagQueue extends AdQueue {

    //Key of this queue, made of the creative type name and the placement tag
    final String tag;

    AdTagQueue(CreativeType type, String placementTag) {
        super(type);
        this.tag = placementTag;
    }
}
