package com.lormelor.fanpage.ui.event;

/**
 * Intent for feedback contattaci page.
 */
public class LoadFeedbackReportEvent {
}
