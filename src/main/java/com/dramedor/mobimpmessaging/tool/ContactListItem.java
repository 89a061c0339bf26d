package com.dramedor.mobimpmessaging.tool;

/**
 * One row of a list: a contact, a caller ID, or a group with its contact count in number.
 */
public class ContactListItem {
    public String ID;
    public String Contact;
    public String number;
}
