/*
 * Storage contract for recorded page events. @Transactional makes ActiveObjects run each method of
 * the implementation in a transaction. Events can be filtered or deleted by action type, space key
 * or page ID.
 */
package com.bh.ac.dp.services;

import com.atlassian.activeobjects.tx.Transactional;
import com.bh.ac.dp.models.PageEventModel;

import java.util.List;

@Transactional
public interface PDEService {
    void createPageEventModel(long pageId, String pageTitle, String userName, String userKey, long timeStamp, String eventTime, String spaceKey, String actionType);
    List<PageEventModel> getAll();
    List<PageEventModel> getAllByActionType(String actionType);
    List<PageEventModel> getAllBySpaceKey(String spaceKey);
    long getPageModelViews(long pageId);
    void deleteAll();
    void deleteEventsBySpace(String spaceKey);
    void deleteModel(long pageId);
}
