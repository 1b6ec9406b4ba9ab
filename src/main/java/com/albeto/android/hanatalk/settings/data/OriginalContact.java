package com.albeto.android.hanatalk.settings.data;

import java.util.ArrayList;
import java.util.Map;

/**
 * What an existing phone contact already holds, filled by AddressUtils.setOriginalContact, so
 * that only the missing fields are added to it. Each organize map has the keys "company" and
 * "title".
 */
public class OriginalContact
{
    private ArrayList<String> originalPhones;

    private ArrayList<String> originalEmails;

    private ArrayList<Map<String, String>> originalOrganizes;

    public OriginalContact()
    {

    }

    public ArrayList<String> getOriginalPhones()
    {
        return this.originalPhones;
    }

    public void setOriginalPhones(ArrayList<String> originalPhones)
    {
        this.originalPhones = originalPhones;
    }

    public ArrayList<String> getOriginalEmails()
    {
        return this.originalEmails;
    }

    public void setOriginalEmails(ArrayList<String> originalEmails)
    {
        this.originalEmails = originalEmails;
    }

    public ArrayList<Map<String, String>> getOriginalOrganizes()
    {
        return this.originalOrganizes;
    }

    public void setOriginalOrganizes(ArrayList<Map<String, String>> originalOrganizes)
    {
        this.originalOrganizes = originalOrganizes;
    }
}
