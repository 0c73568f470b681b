/*
 * Action kinds; their names are stored as each event row's action type.
 */
package com.bh.ac.dp.models;

public enum PageActions {
    VIEW,
    EDIT,
    DELETE,
    DELETE_HIERARCHY,
    MOVE,
    COPY
}
