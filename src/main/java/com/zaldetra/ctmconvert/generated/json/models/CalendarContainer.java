package com.zaldetra.ctmconvert.generated.json.models;

import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

/**
 * Calendars keyed by calendar name, held as additional properties.
 */
public class CalendarContainer extends BaseJsonObject {
}
