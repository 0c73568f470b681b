/*
 * Reads and writes page event rows through ActiveObjects. Creation builds and saves one row.
 * Queries load every row with getAll and filter or count in memory. Deletions either remove all
 * loaded rows or run a SQL-condition delete on a single column.
 */
package com.bh.ac.dp.services;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bh.ac.dp.models.PageEventModel;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PDEServiceImpl implements PDEService {
    private final ActiveObjects activeObjects;

    @Autowired
    public PDEServiceImpl(ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    @Override
    public void createPageEventModel(long pageId, String pageTitle, String userName, String userKey, long timeStamp, String eventTime, String spaceKey, String actionType) {
        // create inserts the row first; the setters then change the entity in memory, and save
        // writes them, so save must follow the last setter.
        PageEventModel pageEventModel = activeObjects.create(PageEventModel.class);
        pageEventModel.setPageName(pageTitle);
        pageEventModel.setUserName(userName);
        pageEventModel.setUserKey(userKey);
        pageEventModel.setTimeStamp(timeStamp);
        pageEventModel.setEventTime(eventTime);
        pageEventModel.setPageId(pageId);
        pageEventModel.setSpaceKey(spaceKey);
        pageEventModel.setActionType(actionType);
        pageEventModel.save();
    }

    @Override
    public List<PageEventModel> getAll() {
        // find with no query returns every row in the table, copied here into a mutable list.
        return Lists.newArrayList(activeObjects.find(PageEventModel.class));
    }

    @Override
    public List<PageEventModel> getAllByActionType(String actionType) {
        // Matching is exact and case-sensitive, on the stored enum name such as DELETE_HIERARCHY.
        List<PageEventModel> newList = new ArrayList<>();
        for (PageEventModel pageEventModel : getAll()) {
            if (pageEventModel.getActionType().equals(actionType)) {
                newList.add(pageEventModel);
            }
        }
        return newList;
    }

    @Override
    public List<PageEventModel> getAllBySpaceKey(String spaceKey) {
        List<PageEventModel> newList = new ArrayList<>();
        for (PageEventModel pageEventModel : getAll()) {
            if (pageEventModel.getSpaceKey().equals(spaceKey)) {
                newList.add(pageEventModel);
            }
        }
        return newList;
    }

    @Override
    public long getPageModelViews(long pageId) {
        List<Long> ids = new ArrayList<>();
        // Counts rows for the page whatever their action type. For rows with page IDs 7, 7 and 9,
        // a pageId of 7 gives 2.
        for (PageEventModel pageEventModel : getAll()) {
            ids.add(pageEventModel.getPageId());
        }
        return Collections.frequency(ids, pageId);
    }

    @Override
    public void deleteAll() {
        PageEventModel[] entities = activeObjects.find(PageEventModel.class);
        // find returns an array, possibly empty, and delete is given all of its rows in one call.
        if (entities != null)
            activeObjects.delete(entities);
    }

    @Override
    public void deleteEventsBySpace(String spaceKey) {
        // SPACE_KEY is the column ActiveObjects derives from the spaceKey accessor, and the value
        // is bound as a parameter.
        activeObjects.deleteWithSQL(PageEventModel.class, "SPACE_KEY = ?", spaceKey);
    }
    @Override
    public void deleteModel(long pageId) {
        // Removes every row for the page, across all action types.
        activeObjects.deleteWithSQL(PageEventModel.class, "PAGE_ID = ?", pageId);
    }
}
