package com.dramedor.mobimpmessaging.tool;

/**
 * A group, or a caller ID, with its id in GroupId and its name in Name.
 */
public class GroupItem {
    public String GroupId;
    public String Name;
}
