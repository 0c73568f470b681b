/*
 * ActiveObjects entity for one recorded page event, mapped to the table named PDEModels. Each
 * accessor pair becomes an upper-snake-case column such as SPACE_KEY or PAGE_ID, which the SQL
 * deletes in PDEServiceImpl rely on. @Preload loads every column when rows are fetched.
 */
package com.bh.ac.dp.models;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Table("PDEModels")
@Preload
public interface PageEventModel extends Entity{

    void setPageName(String pageName);
    String getPageName();
    void setUserName(String userName);
    String getUserName();
    void setUserKey(String userKey);
    String getUserKey();
    void setPageId(long pageId);
    long getPageId();
    long getTimeStamp();
    void setTimeStamp(long timeStamp);
    String getEventTime();
    void setEventTime(String eventTime);
    long getPageViews();
    void setPageViews(long pageViews);
    void setActionType(String actionType);
    String getActionType();
    void setSpaceKey(String spaceKey);
    String getSpaceKey();

}
