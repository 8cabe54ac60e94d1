/*
 * Groups a user's FullName and Username with an array of Report records and Response and Message
 * texts, all through plain getters and setters.
 */
package com.quariro.amany.target.model.report_day;

public class Report_Day {

    private String FullName;
    private String Username;
    private Report[] Report;
    private String Response;
    private String Message;

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    /**
     * The getter and setter pass the array reference through unchanged, so the caller and this
     * object share one array. It stays null until setReport is called.
     */
    public com.quariro.amany.target.model.report_day.Report[] getReport() {
        return Report;
    }

    public void setReport(com.quariro.amany.target.model.report_day.Report[] report) {
        Report = report;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [FullName = "+FullName+", Username = "+Username+", Report = "+Report+", Response = "+Response+"]";
    }
}
