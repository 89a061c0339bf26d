package com.dramedor.mobimpmessaging.tool;

/**
 * One campaign of the campaign report.
 */
public class ReportListItem {
    public String campaign_id;
    public String total_call;
    public String total_number;
    public String date_submitted;
    public String duration;
    public String status;
    public String Answered;
}
