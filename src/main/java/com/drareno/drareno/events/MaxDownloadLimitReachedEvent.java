package com.drareno.drareno.events;

/**
 * Posted instead of starting a download once the free download count is used up.
 */
public class MaxDownloadLimitReachedEvent {
}
