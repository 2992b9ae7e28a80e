/*
 * Public field holder filled from JSON by ResponseBuilder.createTicketUpcomingResponse.
 */
package com.elrorix.android.model.gson;

public class TicketUpcomingResponse {
    public int totalTicketCount;
    public String movieTitle;
    public String dateTime;
    public String posterUrl;
    public String theaterName;
    public String url;
}
