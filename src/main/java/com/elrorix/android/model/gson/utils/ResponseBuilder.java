/*
 * Turns raw JSON strings into the gson model classes, each method being a single call to the
 * shared Gson instance from ApiBuilder.gson(). None of them validates the input, so malformed JSON
 * reaches the caller as a JsonSyntaxException that it must catch.
 */
package com.elrorix.android.model.gson.utils;

import com.elrorix.android.model.gson.LegacyError;
import com.elrorix.android.model.gson.TicketUpcomingResponse;
import com.elrorix.android.model.gson.UnicornError;
import com.google.gson.JsonSyntaxException;

import net.elrorix.android.data.ApiBuilder;

public class ResponseBuilder {

    public static TicketUpcomingResponse createTicketUpcomingResponse(String response) throws JsonSyntaxException {
        return ApiBuilder.gson().fromJson(response, TicketUpcomingResponse.class);
    }

    public static UnicornError createUnicornError(String response) throws JsonSyntaxException {
        return ApiBuilder.gson().fromJson(response, UnicornError.class);
    }

    public static LegacyError createLegacyError(String response) throws JsonSyntaxException {
        return ApiBuilder.gson().fromJson(response, LegacyError.class);
    }
}
