package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * RefreshDateRangeEvent, a user step sent to the worksheet service.
 */
public class RefreshDateRangeEvent extends WorksheetEvent {
   public RefreshDateRangeEvent() {
   }
}
